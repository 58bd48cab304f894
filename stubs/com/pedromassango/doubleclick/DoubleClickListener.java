package com.pedromassango.doubleclick;

import android.view.View;

/**
 * Stand-in for the DoubleClick library's listener: told of a single tap or of a double tap.
 */
public interface DoubleClickListener {

    void onSingleClick(View view);

    void onDoubleClick(View view);
}
