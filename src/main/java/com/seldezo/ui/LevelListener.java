/*
 * A contract for a receiver that takes level values and can be stopped.
 */
package com.seldezo.ui;

interface LevelListener {
	public boolean isActive();

	public void setLevel(double value);

	public void stop();
}
