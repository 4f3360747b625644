package com.pelnolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A single-line TextView that scrolls its text as a marquee without needing the focus. */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
