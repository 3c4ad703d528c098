/*
 * Home screen widget provider that forwards lifecycle broadcasts to the shared WidgetStateStore.
 * Each updated id is added, each deleted id is removed, and a resize is reported per widget.
 * onEnabled and onDisabled only call the base class.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    @SuppressLint("InlinedApi")
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetStateStore.getInstance(context).onWidgetResized(context, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetStateStore store = WidgetStateStore.getInstance(context);
        for (int id : appWidgetIds) {
            store.removeWidget(id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base onReceive dispatches to onUpdate, onDeleted and the other callbacks; anything
        // it throws is swallowed, so handleIntent still receives every intent afterwards.
        try {
            super.onReceive(context, intent);
        } catch (Throwable ignored) {
        }
        WidgetStateStore.getInstance(context).handleIntent(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetStateStore store = WidgetStateStore.getInstance(context);
        for (int id : appWidgetIds) {
            store.addWidget(context, id);
        }
    }
}
