/*
 * One menu entry: a sign for its icon, a label, and what a tap does.
 */
package com.zenbefen.android.factory.utils.share;

import android.os.Bundle;

public interface IShare {
    String getPlatSign();

    String getPlatName();

    void share(Bundle bundle);
}
