package com.seldezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.seldezo.client.core.ClientSession;

import app.contacts.Contact;
import lib.core.events.AppEvent;

import java.util.ArrayList;

/**
 * One page of the main screen's flipper (0 accounts, 1 contacts, 2 talk). MainActivity drives
 * every page through these members: isActive follows the activity's foreground state, isShown the
 * flipper's displayed child. The hooks below do nothing by default; each page overrides the ones
 * its screen needs.
 */
abstract class ScreenPage {
    final MainActivity activity;
    final ViewGroup container;
    final ClientSession client;
    boolean isActive;
    boolean isShown;

    ScreenPage(MainActivity activity, ViewGroup container, ClientSession client) {
        this.activity = activity;
        this.container = container;
        this.client = client;
    }

    /**
     * Called by the flipper before and after the page is swapped in or out.
     */
    void setShown(boolean shown) {
        isShown = shown;
    }

    // Lifecycle

    void onCreated() {
    }

    void onActiveChanged() {
    }

    void pause() {
    }

    void resume() {
    }

    void onBeforeShow() {
    }

    void onShown() {
    }

    void onHidden() {
    }

    void destroy() {
    }

    void saveState(Bundle outState) {
    }

    void onLowMemory() {
    }

    // Display

    void setLayoutMode(boolean wide) {
    }

    void onDisplayChanged() {
    }

    void refreshTexts() {
    }

    void onSpeakerChanged(boolean muted) {
    }

    void onEvent(AppEvent event) {
    }

    /**
     * The contact the page shows, reported to the app while the page is current.
     */
    Contact getCurrentContact() {
        return null;
    }

    /**
     * Whether dialogs and other screens may open over this page on resume.
     */
    boolean canShowPopups() {
        return true;
    }

    // Navigation

    /**
     * Handles back; false lets the activity close.
     */
    boolean goBack() {
        return false;
    }

    boolean hasBack() {
        return false;
    }

    boolean hasUp() {
        return false;
    }

    // Menus and results

    void addMenuItems(ArrayList<AppBarItem> items) {
    }

    void onMenuOpened() {
    }

    void onMenuClosed() {
    }

    boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
