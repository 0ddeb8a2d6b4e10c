package com.akexorcist.roundcornerprogressbar.indeterminate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the indeterminate bar of later RoundCornerProgressBar releases, which 2.0.3 lacks:
 * a plain indeterminate progress view for layouts.
 */
public class IndeterminateCenteredRoundCornerProgressBar extends ProgressBar {
    public IndeterminateCenteredRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
