/*
 * Screen width in pixels, set in BaseSimpleActivity.onCreate; zero before that.
 */
package com.zenbefen.android.factory.variable;

public class Variable {
    public static int WIDTH;
}
