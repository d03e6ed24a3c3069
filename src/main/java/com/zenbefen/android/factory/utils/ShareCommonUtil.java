/*
 * Converts dp to whole pixels by delegating to Util.dip2px.
 */
package com.zenbefen.android.factory.utils;

import com.zenbefen.android.factory.util.Util;

public class ShareCommonUtil {
    public static int toDip(float dp) {
        return Util.dip2px(dp);
    }
}
