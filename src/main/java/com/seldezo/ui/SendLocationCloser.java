/*
 * Progress dialog controller that finishes its send-location activity when the dialog is
 * cancelled.
 */
package com.seldezo.ui;

class SendLocationCloser extends ProgressDialogController {

    final SendLocationActivity activity;

    SendLocationCloser(SendLocationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override // com.seldezo.ui.ProgressDialogController
    public void onCancel() {
        activity.finish();
    }
}
