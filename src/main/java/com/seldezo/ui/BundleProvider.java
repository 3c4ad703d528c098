/*
 * Supplies a Bundle of extras looked up by an integer id.
 */
package com.seldezo.ui;

import android.os.Bundle;

public interface BundleProvider {
	Bundle getExtras(int id);
}
