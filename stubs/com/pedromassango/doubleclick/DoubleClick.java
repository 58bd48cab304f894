package com.pedromassango.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the DoubleClick library's click listener. A second click within INTERVAL ms of the
 * first is a double tap; otherwise the single tap is reported once INTERVAL ms have passed.
 */
public class DoubleClick implements View.OnClickListener {
    public static final long INTERVAL = 200;
    private final DoubleClickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingle;

    public DoubleClick(DoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        if (pendingSingle != null) {
            handler.removeCallbacks(pendingSingle);
            pendingSingle = null;
            listener.onDoubleClick(view);
            return;
        }
        pendingSingle = new Runnable() {
            @Override
            public void run() {
                pendingSingle = null;
                listener.onSingleClick(view);
            }
        };
        handler.postDelayed(pendingSingle, INTERVAL);
    }
}
