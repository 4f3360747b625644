/*
 * Stand-in for the MaterialTabs library (it.neokree), which no registry here serves: only the
 * members the app calls, written for this project.
 */
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
