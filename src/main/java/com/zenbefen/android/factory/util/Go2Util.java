/*
 * Starts CompShareBaseActivity with bundle's entries and sign. extra's entries are added last, so
 * they override keys of the same name, sign included.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.factory.CompShareBaseActivity;

public class Go2Util {
    public static void goShareActivity(Context context, String sign, Bundle bundle, Bundle extra) {
        Intent intent = new Intent(context, CompShareBaseActivity.class).putExtras(bundle).putExtra("sign", sign);
        context.startActivity(extra == null ? intent : intent.putExtras(extra));
    }
}
