/*
 * Stand-in for SpinKit (com.github.ybq.android.spinkit), which no reachable registry serves: a
 * plain indeterminate spinner.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    /**
     * This draws the platform spinner and ignores SpinKit's style attributes.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
