/*
 * Receives each chosen option with its data and an optional callback.
 */
package com.zalnolor.plugins.inputLayout;

public interface OnOptionSelectedListener {
	public interface DataCallback {
		public void transferData(Object target);
	}
	public void onOptionSelected(int option, Object data, DataCallback callback);
}
