/*
 * Stand-in for the MaterialTabs library (it.neokree), which no registry here serves: a row of
 * tabs of equal width. Tapping a tab calls its listener (onTabSelected, or onTabReselected when it
 * is already selected, after onTabUnselected of the one before); setSelectedNavigationItem only
 * marks a tab selected.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private static final int SELECTED = Color.parseColor("#4CAF50");
    private static final int NORMAL = Color.parseColor("#757575");
    private final List<MaterialTab> mTabs = new ArrayList<MaterialTab>();
    private int mSelected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = mTabs.size();
        mTabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab.position == mSelected) {
                    tab.listener.onTabReselected(tab);
                } else {
                    mTabs.get(mSelected).listener.onTabUnselected(mTabs.get(mSelected));
                    tab.listener.onTabSelected(tab);
                }
            }
        });
        setSelectedNavigationItem(mSelected);
    }

    public void setSelectedNavigationItem(int position) {
        mSelected = position;
        for (MaterialTab tab : mTabs) {
            boolean selected = tab.position == position;
            tab.view.setTextColor(selected ? SELECTED : NORMAL);
            tab.view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
