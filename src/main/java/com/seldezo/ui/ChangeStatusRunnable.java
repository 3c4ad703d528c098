package com.seldezo.ui;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;

import com.seldezo.client.core.ClientSession;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;

/**
 * Menu > Change status, posted after the open dialogs are closed: the status picker (available,
 * solo, busy, offline), whose second button edits the status message (at most 64 characters), as
 * the App screen does it.
 */
final class ChangeStatusRunnable implements Runnable {
    private final MainActivity activity;
    private final ClientSession session;

    ChangeStatusRunnable(MainActivity activity, ClientSession session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void run() {
        if (!activity.isAlive() || session.isManaged()) {
            return;
        }
        final StatusMenu menu = new StatusMenu(activity, true, true, true, true, session, new int[] {2, 2, 3, 0});
        menu.setAutoDismiss(true);
        activity.setDialog(menu.createDialog(activity, AppServices.getStrings().get("menu_change_status"), net.beltator.R.layout.menu_check, activity.isLightTheme()));
        menu.setNegativeButton(AppServices.getStrings().get("menu_change_message"), (di, i) -> {
            if (session.isConnected() && !session.isManaged() && activity.isAlive() && !activity.isFinishing()) {
                View innerView = activity.getLayoutInflater().inflate(net.beltator.R.layout.dialog_edit_text, null);
                final ClearButtonEditText text = (ClearButtonEditText) innerView.findViewById(net.beltator.R.id.edit);
                activity.dismissDialog();
                text.setText(session.getStatusMessage());
                text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
                text.setClearButtonDrawable(IconFactory.getIcon("ic_clear_text"));
                final SearchBarController dialog = new SearchBarController(activity, false, true, true, session, text);
                dialog.setAutoDismiss(true);
                activity.setDialog(dialog.create(activity, AppServices.getStrings().get("menu_change_message"), innerView, activity.isLightTheme()));
                final DialogInterface.OnClickListener listener = (di1, which) -> {
                    if (!session.isConnected()) {
                        return;
                    }
                    session.setStatusMessage(ListUtils.getText(text));
                    KeyboardUtils.hideKeyboard(text);
                    dialog.dismiss();
                };
                text.setOnEditorActionListener((v, actionId, event) -> App.handleEditorAction(listener, v, actionId, event));
                dialog.setFirstButton(AppServices.getStrings().get("button_ok"), listener);
                dialog.setSecondButton(AppServices.getStrings().get("button_cancel"), (di1, which) -> {
                    KeyboardUtils.hideKeyboard(text);
                    dialog.dismiss();
                });
                text.selectAll();
                dialog.show();
                ListUtils.applyDialogStyle(dialog.dialog, true);
                SeldezoBaseApplication.getInstance().postOnMainThread(() -> KeyboardUtils.showKeyboard(text), 50);
            }
            menu.dismiss();
        });
        menu.setPositiveButton(AppServices.getStrings().get("button_cancel"), (di, which) -> menu.dismiss());
        menu.show();
        menu.setNegativeEnabled(session.isConnected() && !session.isAnonymous());
        ListUtils.applyDialogStyle(menu.dialog, true);
    }
}
