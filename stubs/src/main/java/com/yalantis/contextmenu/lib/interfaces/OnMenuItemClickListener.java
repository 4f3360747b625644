/*
 * Stand-in for the context-menu library (com.yalantis), which no registry here serves: only the
 * members the app calls. The activity that shows the menu implements it.
 */
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
