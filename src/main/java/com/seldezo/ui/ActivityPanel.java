package com.seldezo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.contacts.ContactItem;

import com.seldezo.client.core.events.Event;

import java.util.ArrayList;

/**
 * Base for a panel hosted in an App screen. Dialogs are tracked in the App's single dialog slot,
 * not by the panel.
 */
abstract class ActivityPanel {
    App app;
    ViewGroup container;
    boolean shown;
    boolean started;
    /** Set by the panel's setActive (the App makes one panel the active one); isActive reads it. */
    boolean active;

    public abstract void addMenuItems(ArrayList items);
    public abstract boolean canGoBack();
    public abstract void destroy();
    public abstract ContactItem getCurrentContact();
    public abstract boolean isActive();
    public abstract boolean isTalkHidden();
    public abstract void onConnectionChanged(boolean connected);
    public abstract void onContactActivated();
    public abstract void onDetach();
    public abstract void onEvent(Event evt);
    public abstract void onHide();
    public abstract void onHidden();
    public abstract void onLeave();
    public abstract void onSuspend();
    public abstract void onShown();
    public abstract void onStop();
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract boolean onBackPressed();
    public abstract boolean onContextItemSelected(MenuItem item);
    public abstract boolean onMenuItemSelected(MenuItem item);
    protected abstract void refreshAll();
    public abstract void refreshContent();
    public abstract void scheduleTabFocus();
    public abstract void setActive(boolean active);
    public abstract void setHistoryVisible(boolean visible);
    public abstract void updateWarning();

    ActivityPanel(App app, ViewGroup viewGroup) {
        this.app = app;
        this.container = viewGroup;
    }

    /**
     * Clears the slot only when the given dialog is still the one recorded there, so dismissing an
     * old dialog never drops a newer one. A null App leaves everything unchanged.
     */
    void dismissDialog(Dialog dialog) {
        App app = this.app;
        if (app != null) {
            Dialog activeDialog = app.dialog;
            if (activeDialog != null) {
                if (dialog == activeDialog) {
                    this.app.dialog = null;
                }
            }
        }
    }

    /**
     * Nothing is saved by default.
     */
    void saveState(Bundle savedState) {
    }

    /**
     * Replaces whatever dialog was recorded before. A null App is ignored.
     */
    void showDialog(Dialog dialog) {
        App app = this.app;
        if (app != null) {
            app.dialog = dialog;
        }
    }

    /**
     * The panel the App's flipper shows is the selected one; isShowing tells whether it still is.
     */
    void setSelected(boolean selected) {
        shown = selected;
    }

    boolean isShowing() {
        return shown;
    }

    // Hooks the App calls on its panels; a panel that has nothing to do leaves them as they are.
    void onBeforeShow() {
    }

    void onMenuOpened() {
    }

    void onMenuClosed() {
    }

    public void onLowMemory() {
    }

    /** Called once the App has built its views and panels. */
    void onCreated() {
    }

    /** Called each time the App resumes, after the panel was (re)activated. */
    public void onResume() {
    }

    /** The App's texts were reloaded: the panel redraws its own texts. */
    void updateTexts() {
        refreshContent();
    }

    /** The App's theme changed: panels restyle their lists for the given (dark) theme. */
    public void onThemeChanged(boolean dark) {
    }

    void onThemeChanged() {
        onThemeChanged(app != null && app.isDarkTheme());
    }

    /** The toolbar's home button shows while the panel has somewhere to go back to. */
    boolean isHomeVisible() {
        return canGoBack();
    }

    /** Without home, the speaker alternative takes its place while the panel shows talking. */
    boolean isHomeAlternative() {
        return !isTalkHidden();
    }

    void setIndent(boolean wide) {
    }

    void onPowerSaveChanged(boolean enabled) {
    }

    /**
     * Pausing the panel dismisses the App's current dialog, whichever panel showed it.
     */
    void onPause() {
        App app = this.app;
        if (app != null) {
            app.dismissDialog();
        }
    }    
}
