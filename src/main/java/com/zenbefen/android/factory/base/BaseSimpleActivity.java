/*
 * Base page that, before any subclass code runs, publishes the application context, the screen
 * width and the API base map to static holders. It also keeps the launch extras and their sign,
 * and builds a title bar that setContentView places above every layout. Runtime permission
 * requests go through it, with one pending callback held until the result arrives.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ToastUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.rom.PermissionUtil;

import java.util.Collections;

/** Base of the pages: launch extras, a title bar, permissions, and the values utilities read. */
public class BaseSimpleActivity extends Activity {
    protected BaseSimpleActivity mActivity;
    protected Context mContext;
    protected Bundle bundle;
    protected String sign;
    protected TitleBar actionBar;
    private PermissionUtil.IPermissionCallBack permissionCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // Util.getString and dip2px read this, so they work only after some page has been created.
        Util.appContext = getApplicationContext();
        Variable.WIDTH = getResources().getDisplayMetrics().widthPixels;
        // Filled only while still null, so a map set earlier, such as the test's, is kept.
        if (ConfigureUtils.api_map == null) {
            ConfigureUtils.api_map = Collections.singletonMap("api_url", getString(R.string.api_url));
        }
        // Null when the page was started without extras; sign then stays null.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            sign = bundle.getString("sign");
        }
        initActionBar();
    }

    protected void initActionBar() {
        actionBar = new TitleBar(this);
        actionBar.setText(getTitle());
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionBar);
        // Inflating against root without attaching gives the layout LinearLayout params from its
        // own attributes.
        root.addView(getLayoutInflater().inflate(layoutResID, root, false));
        super.setContentView(root);
    }

    /** Calls permissionsGranted at once when all are held, else when the user grants them. */
    public void requestPermission(int requestCode, String[] permissions, PermissionUtil.IPermissionCallBack callBack) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Only one request is tracked: a second call before the result replaces this
                // callback.
                permissionCallBack = callBack;
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        callBack.permissionsGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from a cancelled request, counts as denied; otherwise every entry
        // must be granted, so {GRANTED, DENIED} denies.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (permissionCallBack != null && granted) {
            permissionCallBack.permissionsGranted();
        } else if (permissionCallBack != null) {
            permissionCallBack.permissionsDenied();
        }
        // Cleared so a later result with nothing pending calls no one.
        permissionCallBack = null;
    }

    public void showToast(String text, int type) {
        ToastUtil.showToast(this, text);
    }

    /**
     * EventBus delivers posted EventBeans here on the main thread for pages registered on it; the
     * base ignores them.
     */
    public void onEventMainThread(EventBean eventBean) {
    }

    public static class TitleBar extends TextView {
        public TitleBar(Context context) {
            super(context);
        }

        /**
         * GONE also frees the space the bar took in the vertical root.
         */
        public void setHide_actionBar(boolean hide) {
            setVisibility(hide ? GONE : VISIBLE);
        }
    }
}
