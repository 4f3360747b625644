/*
 * Holds a wheel colour until the wheel exists. setProgressWheel reapplies any stored colour, and
 * setBarColor tints the wheel at once when the wheel is known. The SRC_IN tint replaces the
 * indeterminate drawable's own colours.
 */
package com.pelnolio.ui.SweetAlert;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

/** The colour of a progress dialog's wheel, kept until the wheel exists. */
public class ProgressHelper {
    private ProgressBar mProgressWheel;
    private Integer mBarColor;

    void setProgressWheel(ProgressBar wheel) {
        mProgressWheel = wheel;
        if (mBarColor != null) {
            setBarColor(mBarColor);
        }
    }

    public void setBarColor(int color) {
        mBarColor = color;
        if (mProgressWheel != null) {
            mProgressWheel.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
