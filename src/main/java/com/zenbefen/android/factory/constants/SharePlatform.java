/*
 * Sign strings naming share targets; platforms report them from getPlatSign, and
 * CompShareBaseActivity maps them to icons.
 */
package com.zenbefen.android.factory.constants;

public interface SharePlatform {
    String SHARE_WEIXINFRIEND = "weixin_friend";
    String SHARE_WEIXINTIMELINE = "weixin_timeline";
    String SHARE_SINA = "sina";
    String SHARE_QQ = "qq";
    String SHARE_QQZONE = "qqzone";
    String SHARE_FACEBOOK = "facebook";
    String SHARE_DINGTALK = "dingtalk";
    String SHARE_MESSAGE = "message";
    String SHARE_EMAIL = "email";
    String SHARE_PICTURE = "picture";
    String SHARE_SCREENSHOT = "screenshot";
    String SHARE_DOWNLOAD = "download";
}
