package com.seldezo.ui;

import android.view.View;

/**
 * Receives named actions raised by views.
 */
public interface ViewActionListener {

	/**
	 * Executes view action.
	 * 
	 * @param action
	 *            Action name.
	 * @param v
	 *            View triggering the action.
	 */
	void onAction(String action, View v);
}
