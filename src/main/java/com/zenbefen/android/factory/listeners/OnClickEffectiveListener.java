package com.zenbefen.android.factory.listeners;

import android.os.SystemClock;
import android.view.View;

/** Hands a click to onClickEffective, and drops one that comes too soon after the last. */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime = -MIN_INTERVAL;

    public abstract void onClickEffective(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onClickEffective(v);
        }
    }
}
