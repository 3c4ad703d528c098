/*
 * A progress dialog controller that finishes the private-info activity once its dialog is
 * dismissed.
 */
package com.seldezo.ui;

class PrivateInfoFinisher extends ProgressDialogController {
    final PrivateInfoActivity activity;

    @Override
    public void onDismissed() {
        activity.finish();
    }

    PrivateInfoFinisher(PrivateInfoActivity activity) {
        super();
        this.activity = activity;
    }
}
