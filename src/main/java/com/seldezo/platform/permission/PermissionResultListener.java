package com.seldezo.platform.permission;

/**
 * Receives the result of a permission request.
 */
public interface PermissionResultListener {
	/**
	 * Called with the code the request was made with and the outcome of the request.
	 */
	public void onResult(int requestCode, int result);
}
