/*
 * Lists the fixed share targets as IShare entries and sends a shared item to an app with an
 * ACTION_SEND intent. Each entry keeps its own row, so its share call reaches shareTo with that
 * row's target.
 */
package com.zenbefen.android.factory.utils;

import static com.zenbefen.android.factory.constants.SharePlatform.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {
    /** Sign, label, and the app as package or package/activity; no app: the system's chooser. */
    public static ArrayList<IShare> getSharePlats(Activity activity) {
        String[][] plats = {{SHARE_WEIXINFRIEND, "微信好友", "com.tencent.mm/.ui.tools.ShareImgUI"},
                {SHARE_WEIXINTIMELINE, "朋友圈", "com.tencent.mm/.ui.tools.ShareToTimeLineUI"},
                {SHARE_SINA, "微博", "com.sina.weibo"}, {SHARE_QQ, "QQ", "com.tencent.mobileqq"},
                {SHARE_QQZONE, "QQ空间", "com.qzone"}, {SHARE_FACEBOOK, "Facebook", "com.facebook.katana"},
                {SHARE_DINGTALK, "钉钉", "com.alibaba.android.rimet"},
                {SHARE_MESSAGE, "短信", null}, {SHARE_EMAIL, "邮件", null}};
        ArrayList<IShare> sharePlats = new ArrayList<>();
        // Row order is the menu order.
        for (String[] plat : plats) {
            sharePlats.add(new IShare() {
                @Override
                public String getPlatSign() {
                    return plat[0];
                }

                @Override
                public String getPlatName() {
                    return plat[1];
                }

                @Override
                public void share(Bundle bundle) {
                    shareTo(activity, plat[2], bundle);
                }
            });
        }
        return sharePlats;
    }

    /** Hands the pic_path file, else pic_url, to the app, then closes the page and tells the one behind. */
    private static void shareTo(Activity activity, String app, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        String picPath = bundle.getString("pic_path");
        if (TextUtils.isEmpty(picPath)) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, bundle.getString("pic_url"));
        } else {
            // The provider authority is the package name plus ".fileprovider"; the manifest's
            // provider must use it and cover the file's folder, or getUriForFile throws
            // IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(picPath)));
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (app == null) {
            intent = Intent.createChooser(intent, null);
        } else if (app.contains("/")) {
            // unflattenFromString expands a leading '.' in the class name, so "pkg/.ui.X" targets
            // pkg.ui.X.
            intent.setComponent(ComponentName.unflattenFromString(app));
        } else {
            intent.setPackage(app);
        }
        activity.startActivity(intent);
        activity.finish();
        // Pages registered on the bus receive this after the share page finishes; the multi-poster
        // page closes on it.
        EventUtil.getInstance().post(new EventBean("sign", "share_action_page_finished"));
    }
}
