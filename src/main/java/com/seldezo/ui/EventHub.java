package com.seldezo.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldezo.platform.ServiceLocator;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * ListUtils under the name some screens use, with the names those screens give to some of its
 * calls.
 */
public class EventHub extends ListUtils {
    protected EventHub() {
    }

    /** A weak reference to the screen a task was started from. */
    public static final class ActivityRef {
        private final WeakReference<Activity> ref;

        public ActivityRef(Activity activity) {
            this.ref = new WeakReference<>(activity);
        }

        /** The screen, or null once it is gone. */
        public Activity get() {
            return ref.get();
        }
    }

    /** A reference to the screen in front now (the one that starts the task). */
    public static ActivityRef create() {
        return new ActivityRef(SeldezoActivity.getVisibleActivity());
    }

    public static ContactListAdapter adapterOf(AdapterView<?> list) {
        return getItemAdapter(list);
    }

    /** A name with a second, secondary line of detail. */
    public static CharSequence combine(TextView view, CharSequence name, CharSequence detail) {
        return formatTwoLineText(view, name, detail);
    }

    /** A title followed by the global reputation rank ("rep_rank_value", %rank%). */
    public static CharSequence formatWithReputation(Context context, CharSequence title, long rank, int color) {
        String rankText = ServiceLocator.getFormatter().getString("rep_rank_value")
                .replace("%rank%", NumberFormat.getInstance().format(rank));
        return formatTwoLineText(title, rankText, " ", 0.85f, color);
    }

    /** A screen is destroyed: its views let go of their listeners and images. */
    public static void onActivityDestroyed(Activity activity) {
        releaseActivityViews(activity);
    }

    public static void unregister(Activity activity) {
        releaseActivityViews(activity);
    }

    private static ImagePickCallback pendingFilePick;

    /** Hands a file pick to the FilePickActivity that startFilePick opens. */
    static synchronized void setPendingEvents(ImagePickCallback callback) {
        pendingFilePick = callback;
    }

    /**
     * The file pick waiting for a new FilePickActivity, handed out once: a recreated activity
     * finds none here and takes its pick from ActiveStateHolder.
     */
    public static synchronized ImagePickCallback getPendingEvents() {
        ImagePickCallback callback = pendingFilePick;
        pendingFilePick = null;
        return callback;
    }
}
