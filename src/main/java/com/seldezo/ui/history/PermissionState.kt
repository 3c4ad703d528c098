/*
 * Result of a permission check; isPermanent is only consulted when access is not granted.
 */
package com.seldezo.ui.history

class PermissionState(val isGranted: Boolean, val isPermanent: Boolean) {
}
