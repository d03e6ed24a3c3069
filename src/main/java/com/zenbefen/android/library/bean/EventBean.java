/*
 * An event's sign and action, fixed at construction; EventUtil.isEvent matches both.
 */
package com.zenbefen.android.library.bean;

public class EventBean {
    public final String sign;
    public final String action;

    public EventBean(String sign, String action) {
        this.sign = sign;
        this.action = action;
    }
}
