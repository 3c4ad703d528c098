/*
 * Callback that receives a single GPS fix as its result.
 */
package com.seldezo.client.core;

import com.seldezo.platform.gps.GpsFix;

public interface ResultListener {
	void onResult(GpsFix fix);
}
