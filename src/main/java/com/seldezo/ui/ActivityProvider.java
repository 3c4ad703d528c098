/*
 * Declares one accessor that hands an Android Activity to callers through any implementing object.
 */
package com.seldezo.ui;

import android.app.Activity;

public interface ActivityProvider
{
	Activity getActivity();
}
