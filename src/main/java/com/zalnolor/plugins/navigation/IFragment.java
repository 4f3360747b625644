/*
 * Contract for screens whose content their host can reload on demand.
 */
package com.zalnolor.plugins.navigation;

public interface IFragment {
	public void refresh();
}
