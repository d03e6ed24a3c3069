package com.zenbefen.android.factory.variable;

public class Variable {
    /** The screen width in px. */
    public static int WIDTH;
}
