/*
 * Stand-in for the context-menu library (com.yalantis), which no registry here serves: a dialog
 * that lists the items, one row each, and tells the activity (an OnMenuItemClickListener) which
 * row was tapped.
 */
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

public class ContextMenuDialogFragment extends DialogFragment {
    private MenuParams mParams;

    public static ContextMenuDialogFragment newInstance(MenuParams params) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.mParams = params;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mParams == null) {
            // Re-created by the system without its items: nothing to show.
            dismiss();
            return dialog;
        }
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Rows here are plain text with their icon, without the library's animated opening; a tap
        // dismisses first, then the activity, cast to OnMenuItemClickListener, gets the row's
        // position.
        for (int i = 0; i < mParams.menuObjects.size(); i++) {
            final int position = i;
            MenuObject item = mParams.menuObjects.get(i);
            TextView row = new TextView(getActivity());
            row.setText(item.title);
            row.setTextColor(Color.DKGRAY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(mParams.actionBarSize);
            row.setPadding(32, 0, 32, 0);
            row.setCompoundDrawablePadding(24);
            row.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ((OnMenuItemClickListener) getActivity()).onMenuItemClick(v, position);
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        dialog.setCanceledOnTouchOutside(mParams.closableOutside);
        return dialog;
    }
}
