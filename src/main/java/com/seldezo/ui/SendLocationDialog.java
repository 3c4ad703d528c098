/*
 * Location dialog controller that finishes SendLocationActivity when the user cancels the dialog,
 * after the base class has already released it.
 */
package com.seldezo.ui;

class SendLocationDialog extends BaseDialogController {
    final SendLocationActivity activity;

   SendLocationDialog(SendLocationActivity activity, boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton) {
      super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton);
      this.activity = activity;
   }

   @Override
   public void onCancelled() {
      this.activity.finish();
   }
}
