/*
 * Progress-dialog controller whose cancel aborts the client's running sign-in.
 */
package com.seldezo.ui;

class SigninStateAction extends ProgressDialogController {

    SigninStateAction(SigninActivity signinActivity) {
    }

    @Override
    public void onCancel() {
        SeldezoBase.getInstance().getClient().cancelSignin();
    }
}
