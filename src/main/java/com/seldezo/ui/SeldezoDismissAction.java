/*
 * Dialog controller that clears the activity's updateDialogShown flag when its dialog is
 * dismissed, whatever closed it.
 */
package com.seldezo.ui;

class SeldezoDismissAction extends BaseDialogController {
    final SeldezoActivity activity;

    SeldezoDismissAction(SeldezoActivity seldezoActivity, boolean z, boolean z2, boolean z3) {
        super(z, z2, z3);
        activity = seldezoActivity;
    }

    @Override
    public void onDismissed() {
        activity.updateDialogShown = false;
    }
}
