/*
 * Fills a grid of share targets under the title bar: tapping one shares the launch extras, and
 * tv_cancel closes the page. onCreate calls its hooks in a fixed order. It reads the extras, sets
 * the layout, sizes the icons, maps signs to icons and finds the views. Then it builds the
 * platform list, appends function entries, wires listeners and hands everything to
 * ShareMenuView.setData. The page stays on the event bus from onCreate until onDestroy.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.constants.SharePlatform.*;

import android.os.Bundle;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.zenbefen.android.factory.utils.ShareUtils;
import com.zenbefen.android.factory.utils.func.Download;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** The share page; pages built on it change it through the hooks that onCreate calls. */
public class CompShareBaseActivity extends BaseSimpleActivity {
    /**
     * Set from the isFullVideo extra; only the exact string "1" turns the menu's full-video flag
     * on.
     */
    protected String isFullVideo;
    /**
     * Stays an empty list unless the share_multi_poster_images extra is present.
     */
    protected ArrayList<String> share_multi_poster_images = new ArrayList<>();
    /**
     * Maps each sign to a drawable id; setData looks up every platform's sign here, so each
     * platform in mSharePlats needs an entry.
     */
    protected HashMap<String, Integer> iconResMap = new HashMap<>();
    protected ArrayList<IShare> mSharePlats;
    protected ShareMenuView mShareView;
    /**
     * Pixel sizes, and fontSize in sp, that setData reads when it builds each menu item.
     */
    protected int itemPadding, itemWidth, iconWidth, itemTopPadding, fontSize, fontTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        // Runs after super.onCreate because the overridden setContentView adds the title bar built
        // there.
        setContentView(getResLayoutId());
        initIconSize();
        initIconResMap();
        EventUtil.getInstance().register(this);
        // Must follow setContentView, or share_view is not found.
        initView();
        mSharePlats = getSharePlats();
        // Appends after the platforms, so Download is the last menu item.
        initFuncPlats();
        setViewListener();
        mShareView.setData(this, iconResMap, mSharePlats, bundle, "1".equals(isFullVideo), sign);
    }

    protected void initParams() {
        if (bundle != null) {
            isFullVideo = bundle.getString("isFullVideo");
            if (bundle.getStringArrayList("share_multi_poster_images") != null) {
                share_multi_poster_images = bundle.getStringArrayList("share_multi_poster_images");
            }
        }
    }

    protected int getResLayoutId() {
        return R.layout.share_picture_layout_8;
    }

    protected void initIconSize() {
        // A quarter of the screen width, one column of the four-column menu.
        itemWidth = Variable.WIDTH / 4;
        itemPadding = itemTopPadding = ShareCommonUtil.toDip(15);
        // Example: a 1080-pixel screen at density 3 gives itemWidth 270 and itemPadding 45, so
        // iconWidth is 270 - 90 = 180.
        iconWidth = itemWidth - itemPadding * 2;
        fontSize = 12;
        fontTextColor = getColor(R.color.pic_share_menu_text);
    }

    protected void initIconResMap() {
        iconResMap.put(SHARE_WEIXINFRIEND, R.drawable.share_common_weixin);
        iconResMap.put(SHARE_WEIXINTIMELINE, R.drawable.share_common_pyq);
        iconResMap.put(SHARE_SINA, R.drawable.share_common_weibo);
        iconResMap.put(SHARE_QQ, R.drawable.share_common_qq);
        iconResMap.put(SHARE_QQZONE, R.drawable.share_common_qzone);
        iconResMap.put(SHARE_FACEBOOK, R.drawable.share_common_facebook);
        iconResMap.put(SHARE_DINGTALK, R.drawable.share_common_dingtalk);
        iconResMap.put(SHARE_MESSAGE, R.drawable.share_common_message);
        iconResMap.put(SHARE_EMAIL, R.drawable.share_common_mail);
        iconResMap.put(SHARE_DOWNLOAD, R.drawable.share_style8_download);
    }

    protected void initView() {
        mShareView = findViewById(R.id.share_view);
    }

    protected ArrayList<IShare> getSharePlats() {
        return ShareUtils.getSharePlats(mActivity);
    }

    protected void initFuncPlats() {
        mSharePlats.add(new Download(mActivity));
    }

    protected void setViewListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.getInstance().unregister(this);
    }
}
