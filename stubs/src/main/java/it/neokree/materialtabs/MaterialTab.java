/*
 * Stand-in for the MaterialTabs library (it.neokree), which no registry here serves: one tab of a
 * MaterialTabHost, a text the user taps.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
