/*
 * Turns a list of share platforms into tappable items in a four-column grid, each an icon above
 * its label, sized by the calling activity's fields.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.utils.share.IShare;

import java.util.List;
import java.util.Map;

/** The share menu, four items to a row; a tap shares the bundle there. */
public class ShareMenuView extends GridLayout {
    public ShareMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void setData(CompShareBaseActivity activity, Map<String, Integer> iconResMap, List<IShare> plats,
                        Bundle bundle, boolean isFullVideo, String sign) {
        // Clears earlier items, so a second call replaces the menu rather than adding to it.
        removeAllViews();
        for (IShare plat : plats) {
            Drawable icon = activity.getDrawable(iconResMap.get(plat.getPlatSign()));
            // setCompoundDrawables draws nothing without bounds, so the icon is given a square of
            // iconWidth.
            icon.setBounds(0, 0, activity.iconWidth, activity.iconWidth);
            TextView item = new TextView(activity);
            item.setCompoundDrawables(null, icon, null, null);
            item.setGravity(Gravity.CENTER);
            item.setPadding(activity.itemPadding, activity.itemTopPadding, activity.itemPadding, 0);
            item.setText(plat.getPlatName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.fontSize);
            item.setTextColor(activity.fontTextColor);
            item.setOnClickListener(v -> plat.share(bundle));
            // Each item is itemWidth wide, a quarter of the screen, so four fill a row.
            addView(item, activity.itemWidth, LayoutParams.WRAP_CONTENT);
        }
    }
}
