package com.zenbefen.android.util.rom;

import android.Manifest;
import android.os.Build;

public class PermissionUtil {
    public interface IPermissionCallBack {
        void permissionsGranted();

        void permissionsDenied();
    }

    /** Saving a picture: from Android 13 on, only the images part of storage can be granted. */
    public static String[] getImageStoragePermission() {
        return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
