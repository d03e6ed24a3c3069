package com.zenbefen.android.library;

import android.text.TextUtils;

import com.zenbefen.android.library.bean.EventBean;

import de.greenrobot.event.EventBus;

/** The app's bus: EventBus's default, whose subscribers take an EventBean in onEventMainThread. */
public class EventUtil {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static boolean isEvent(EventBean eventBean, String sign, String action) {
        return eventBean != null && TextUtils.equals(eventBean.sign, sign) && TextUtils.equals(eventBean.action, action);
    }
}
