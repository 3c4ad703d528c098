/*
 * Callbacks around spinner selection: a boolean check before, then notification.
 */
package com.seldezo.ui;

public interface SpinnerEventListener {
	public boolean onBeforeSelect(SpinnerEx spinner, int position);
	public void onSelect(SpinnerEx spinner, int position);
}
