package framework.common.permissions;

import common.core.util.BooleanHolder;

/**
 * Out-parameter of the send-permission checks (SeldezoActivity.check...SendPermission): the
 * check sets it when sending is granted.
 */
public class PermissionCheck extends BooleanHolder {
    public PermissionCheck() {
    }

    public boolean isGranted() {
        return get();
    }
}
