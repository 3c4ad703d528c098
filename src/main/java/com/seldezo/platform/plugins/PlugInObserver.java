/*
 * Lifecycle observer that applies each changed value to a PlugInActivity, with kind choosing how
 * the value is read and used.
 */
package com.seldezo.platform.plugins;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.seldezo.platform.ServiceLocator;

import java.util.List;

public final class PlugInObserver implements Observer {
    public final int kind;
    public final Object activity;

    public PlugInObserver(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.kind) {
            default: {
                throw null;
            }
            // A non-null intent is started with FLAG_ACTIVITY_CLEAR_TOP, so if its activity is
            // already in the task, the activities above it are closed; null is ignored.
            case 4: {
                Intent activity = (Intent)object;
                if (activity != null) {
                    activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((PlugInActivity)this.activity).startActivity(activity);
                }
                break;
            }
            // Only true acts: a copy of the launch intent, when ServiceLocator has one, is started
            // the same way.
            case 3: {
                if (!((Boolean)object).booleanValue()) break;
                Intent intent = ServiceLocator.copyLaunchIntent();
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((PlugInActivity)this.activity).startActivity(intent);
                }
                break;
            }
            case 2: {
                // true finishes the activity; false does nothing.
                if (!((Boolean)object).booleanValue()) break;
                ((PlugInActivity)this.activity).finish();
                break;
            }
            case 1: {
                // Any list change only rebuilds the options menu.
                object = (List)object;
                ((PlugInActivity)this.activity).invalidateOptionsMenu();
                break;
            }
            case 0: {
                // The string becomes the activity title.
                object = (String)object;
                ((PlugInActivity)this.activity).setTitle((CharSequence)object);
            }
        }
    }
}
