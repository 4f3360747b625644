/*
 * Stand-in for the context-menu library (com.yalantis), which no registry here serves: one item,
 * a title with an icon.
 */
package com.yalantis.contextmenu.lib;

import android.graphics.drawable.Drawable;

public class MenuObject {
    final String title;
    Drawable drawable;

    public MenuObject(String title) {
        this.title = title;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
