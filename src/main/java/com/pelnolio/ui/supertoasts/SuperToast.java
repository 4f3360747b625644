package com.pelnolio.ui.supertoasts;

import android.view.View;

/** The kinds and animations of the card toasts, and their dismiss listener. */
public class SuperToast {
    public enum Type {
        STANDARD
    }

    public enum Animations {
        FLYIN
    }

    public interface OnDismissListener {
        void onDismiss(View view);
    }
}
