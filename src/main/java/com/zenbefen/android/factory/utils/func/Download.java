/*
 * Fetches a picture URL into the app's picture folder once storage permission is held. The file is
 * named from the URL, so a second save finds it in place. After the grant, every path ends in a
 * toast, plus a gallery scan on success, except an empty URL, which does nothing.
 */
package com.zenbefen.android.factory.utils.func;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.rom.PermissionUtil;
import com.zenbefen.android.util.security.EncodeUtils;

import java.io.File;

/** The menu's Download and the single-poster page's save; the page stays open. */
public class Download implements IShare {
    /**
     * Used for the permission request, the toasts and the gallery broadcast.
     */
    private final BaseSimpleActivity mActivity;

    public Download(BaseSimpleActivity activity) {
        mActivity = activity;
    }

    @Override
    public String getPlatSign() {
        return SharePlatform.SHARE_DOWNLOAD;
    }

    @Override
    public String getPlatName() {
        return "下载";
    }

    @Override
    public void share(Bundle bundle) {
        // An absent pic_url reaches download as null and ends silently after the grant.
        download(bundle.getString("pic_url"));
    }

    public void download(final String url) {
        // Nothing happens when the permission is denied.
        mActivity.requestPermission(7, PermissionUtil.getImageStoragePermission(),
                new PermissionUtil.IPermissionCallBack() {
                    @Override
                    public void permissionsGranted() {
                        try {
                            if (TextUtils.isEmpty(url))
                                return;

                            // Ends in '/', so path + fileName is the full file path.
                            final String path = Util.getPicSavePath();
                            File file = new File(path);
                            if (!file.exists()) {
                                // Creates every missing parent folder of the save path.
                                file.mkdirs();
                            }
                            // Takes everything after the last '.'; "b.PNG?x=1" yields "PNG?x=1",
                            // which is not in the list, so "jpeg" is used.
                            String type = url.substring(url.lastIndexOf(".") + 1);
                            // A URL with no '.' gives lastIndexOf -1, so substring(0) returns the
                            // whole URL, which fails the check and becomes jpeg.
                            if (!isPicture(type)) {
                                type = "jpeg";
                            }
                            // Naming by the MD5 of the URL maps the same URL to the same file. An
                            // existing file skips the download and only refreshes the gallery.
                            final String fileName = EncodeUtils.md5(url) + "." + type;

                            File bitmapFile = new File(path + fileName);
                            if (bitmapFile.exists()) {
                                // Any file already at this path counts as saved, even one this
                                // download did not write.
                                mActivity.showToast(Util.getString(R.string.download_sava_success), 102);
                                Util.updateGallery(mActivity, path + fileName);
                                return;
                            }

                            // Both listeners run later on the main thread; params is null since
                            // downLoad sends no form.
                            DataRequestUtil.getInstance(mActivity).downLoad(url,
                                    path, fileName,
                                    new HGLNet.FileResponseListener() {
                                        @Override
                                        public void successResponse(File file) {
                                            mActivity.showToast(Util.getString(R.string.download_sava_success), 102);
                                            Util.updateGallery(mActivity, path + fileName);
                                        }
                                    },
                                    new HGLNet.ErrorResponseListener() {
                                        @Override
                                        public void errorResponse(String error_info) {
                                            // A non-200 reply fails before the file is opened, so
                                            // nothing is left at that path.
                                            mActivity.showToast(Util.getString(R.string.download_fail), 101);
                                        }
                                    },
                                    null);
                        } catch (Exception e) {
                            // Catches only failures raised before downLoad returns; later ones
                            // arrive in errorResponse.
                            e.printStackTrace();
                            mActivity.showToast(Util.getString(R.string.download_fail), 101);
                        }
                    }

                    @Override
                    public void permissionsDenied() {
                    }
                });

    }

    /**
     * Compares the extension, lower-cased, against a fixed list. Null or empty input returns
     * false.
     */
    public static boolean isPicture(String type) {
        String[] pictureTypes = {"bmp", "dib", "gif", "jfif", "jpe", "jpeg", "jpg", "png", "tif", "tiff", "ico"};
        for (int i = 0; i < pictureTypes.length; i++) {
            // Lower-casing lets "JPG" match "jpg"; "pngx" matches nothing.
            if (!TextUtils.isEmpty(type) && pictureTypes[i].equals(type.toLowerCase()))
                return true;
        }
        return false;
    }

}
