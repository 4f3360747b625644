/*
 * Stand-in for the context-menu library (com.yalantis), which no registry here serves: the items
 * of a menu, the height of a row, and whether a tap outside closes it.
 */
package com.yalantis.contextmenu.lib;

import java.util.ArrayList;
import java.util.List;

public class MenuParams {
    boolean closableOutside;
    int actionBarSize;
    List<MenuObject> menuObjects = new ArrayList<MenuObject>();

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }
}
