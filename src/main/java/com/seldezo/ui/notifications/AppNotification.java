package com.seldezo.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import app.picture.cache.RefCounted;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.DrawableHolder;
import com.seldezo.platform.MediaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstraction of a system notification.
 */
public class AppNotification
{
    // ID counter for ad-hoc notifications.
    private static int lastId = 999;

    /**
     * Instantiates an abstraction of an Android notification.
     * @param context The current application context.
     * @param id Notification ID. If the ID is less than 1, a new ID is assigned.
     * @param channel The notification channel ID.
     */
    public static AppNotification create(Context context, int id, String channel)
    {
        // Every instance is a ChannelNotification. An id below 1 takes the next counter value, so
        // the first automatic id is 1000.
        return new ChannelNotification(context, id, channel);
    }

    // Notification ID. If no ID was passed, a new one was assigned.
    private final int id;

    /**
     * Gets the notification ID.
     * @return The notification ID.
     */
    public int getId()
    {
        return id;
    }

    // Application context.
    private Context context;

    /**
     * Gets the application context.
     * @return The application context.
     */
    protected final Context getContext()
    {
        return context;
    }

    // An optional listener that takes part in building the notification.
    private WeakReference listener;

    /**
     * Sets an optional listener that takes part in building the notification.
     * @param value The listener.
     */
    public void setListener(NotificationListener value)
    {
        // The listener is held weakly. Once it is collected, update skips prepare, getImages and
        // customize.
        listener = value != null ? new WeakReference(value) : null;
    }

    /**
     * The notification title.
     */
    protected CharSequence title;

    /**
     * Sets the notification title.
     * @param value Notification title.
     */
    public AppNotification setTitle(CharSequence value)
    {
        title = value;
        return this;
    }

    /**
     * The notification text.
     */
    protected CharSequence text;

    /**
     * Sets the notification text.
     * @param value Notification text.
     */
    public AppNotification setText(CharSequence value)
    {
        text = value;
        return this;
    }

    /**
     * Notification summary.
     */
    protected CharSequence summary;

    /**
     * Notification text lines. If 0 lines were added, the regular notification text will be used.
     * If 1 line was added, the text is multi-line.
     * If 2 or more lines were added, an "Inbox" style will be used (linear lines).
     */
    protected List lines;

    /**
     * Caching object which is released when replaced or when the notification is hidden.
     */
    private RefCounted image;

    /**
     * Sets the large notification icon image.
     * The image is locked until it is replaced or the notification is hidden. Can be null.
     * @param value Image to set. Can be null.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setImage(RefCounted value)
    {
        // Release previous object.
        RefCounted prev = image;
        // Each replacement acquires the new image before releasing the previous one. hide releases
        // the last one, so each acquire made here is balanced once.
        // Lock the new object and ensure its life until it is hidden or replaced.
        if (value != null)
            value.acquire();

        if (prev != null)
            prev.release();

        // No need to retain previous object.
        image = value;
        return this;
    }

    /**
     * Use the inbox style for the text.
     */
    protected boolean inbox;

    /**
     * Sets whether the text should use the "inbox" style.
     * @param useInbox True for the "inbox" style.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setUseInboxStyle(boolean useInbox)
    {
        inbox = useInbox;
        return this;
    }

    /**
     * Notification ticker.
     */
    protected CharSequence ticker;

    /**
     * Sets the notification ticker.
     * @param value The ticker.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setTicker(CharSequence value)
    {
        ticker = value;
        return this;
    }

    /**
     * Small icon drawable.
     */
    protected int smallIcon;

    /**
     * Sets the small icon.
     * @param value Small icon resource ID.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setSmallIcon(int value)
    {
        smallIcon = value;
        return this;
    }

    /**
     * Intent fired by tapping on this notification.
     */
    protected PendingIntent contentIntent;

    /**
     * Sets the intent fired by tapping on this notification.
     * @param value The intent.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setContentIntent(PendingIntent value)
    {
        contentIntent = value;
        return this;
    }

    /**
     * Intent fired when this notification is deleted.
     */
    protected PendingIntent deleteIntent;

    /**
     * Sets the intent fired when this notification is deleted.
     * @param value The intent.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setDeleteIntent(PendingIntent value)
    {
        deleteIntent = value;
        return this;
    }

    /**
     * Notification time. If 0, not applicable.
     */
    protected long when;

    /**
     * Sets the notification time.
     * @param value The notification time.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setWhen(long value)
    {
        when = value;
        return this;
    }

    /**
     * "Ongoing" status.
     */
    protected boolean ongoing;

    /**
     * Sets the ongoing notification status.
     * @param value Ongoing status.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setOngoing(boolean value)
    {
        ongoing = value;
        return this;
    }

    /**
     * Enables or disables automatic cancellation of this notification by a tap.
     */
    protected boolean autoCancel;

    /**
     * Enables or disables automatic cancellation of this notification by a tap.
     * @param value Automatic cancellation.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setAutoCancel(boolean value)
    {
        autoCancel = value;
        return this;
    }

    /**
     * Number of pending items.
     */
    protected int number;

    /**
     * Accent color.
     */
    protected int color;

    /**
     * Sets the accent color.
     * @param value The color.
     * @return The @see AppNotification for further customization.
     */
    public AppNotification setColor(int value)
    {
        // Implemented by subclasses.
        throw null;
    }

    /**
     * Notification category.
     */
    protected int category;

    /**
     * Visibility.
     */
    protected int visibility;

    /**
     * Priority.
     */
    protected int priority;

    /**
     * The built notification. Will be null until the notification is shown.
     */
    private Notification notification;

    /**
     * Gets the Android notification object or null if the notification is not shown through @see show.
     * @return The Android notification object or null if the notification is not shown.
     */
    public Notification getNotification()
    {
        // Retrieve the notification only when it is shown.

        return !shown ? null : notification;
    }

    // Indicates whether this notification should be shown. Changing this will have no immediate effect.
    private boolean shown;

    /**
     * Constructs the object.
     * @param context The context whose application context will be used by the Android notification builder.
     */
    protected AppNotification(Context context, int id)
    {
        // If a per-notification ID was not provided, increment it.
        if (id < 1)
            id = ++lastId;

        // Save the ID.
        this.id = id;

        // Store global application context for builders.
        this.context = context.getApplicationContext();
    }

    /**
     * Gets whether this object uses a legacy implementation.
     * @return Legacy mode status.
     */
    public boolean isLegacy()
    {
        // Implemented by subclasses.
        throw null;
    }

    /**
     * Gets whether this object supports colorizing via @see setColor.
     * @return Whether setColor is supported.
     */
    public boolean supportsColor()
    {
        // Implemented by subclasses.
        throw null;
    }

    /**
     * Gets whether this object uses a notification channel. Without a channel, {@see applyTo} does nothing.
     */
    public boolean hasChannel()
    {
        // Implemented by subclasses.
        throw null;
    }

    /**
     * Applies a notification channel, if possible.
     * @param builder The Android notification builder.
     */
    public void applyChannel(NotificationCompat.Builder builder)
    {
        // Implemented by subclasses.
        throw null;
    }

    /** True between show and hide. */
    public boolean isShowing()
    {
        return shown;
    }

    /**
     * Shows this notification. Attempting to show it again before it is canceled will update the notification.
     */
    public void show()
    {
        // Update the flag.
        this.shown = true;

        // Update the notification.
        update();
    }

    /**
     * Refreshes this notification if it is shown.
     */
    public void refresh()
    {
        // If not shown, do nothing.

        if (!shown)
            return;

        // Update the notification.
        update();
    }

    /**
     * Hides this notification, canceling it and releasing the image used by it.
     */
    public void hide()
    {
        // Hiding a notification that is not shown only releases the image from setImage.
        if (!shown)
        {
            AppGlobals.getFileStore().logInfo("(NOTIFICATION) Attempted to hide a notification which was not shown");
            setImage(null);
            return;
        }

        // Mark as hidden.
        this.shown = false;

        // Clear the built notification.
        this.notification = null;

        // Cancel the notification.
        try
        {
            // Remove the notification.
            getNotificationManager().cancel(id);
        }
        catch (Throwable ex)
        {
            // A failed cancel is only logged. The shown flag and built notification are already
            // cleared, and the image is still released below.
            AppGlobals.getFileStore().logException("(NOTIFICATION) Failed to hide notification", ex);
        }

        // Clear the image.
        RefCounted c = image;
        // The field is cleared after release, so a later setImage does not release the same image
        // twice.
        if (c != null)
        {
            c.release();
            image = null;
        }
    }

    /**
     * Gets an instance of the notification manager.
     * @return The notification manager.
     */
    protected final NotificationManager getNotificationManager()
    {
        return (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds, applies and shows the notification.
     */
    private void update()
    {
        // Acquire the listener.
        WeakReference lr = listener;
        // Read once, so prepare and customize act on the same listener even if the reference is
        // cleared meanwhile.
        NotificationListener l = lr != null ? (NotificationListener)lr.get() : null;

        // Let the listener prepare.
        if (l != null)
            l.refresh();

        // Lock the image while the notification is built.
        ArrayList<RefCounted> locked = new ArrayList<>();
        RefCounted c = image;
        // This extra acquire sits on top of the one from setImage and is balanced by the release
        // loops on both exit paths below.
        if (c != null)
        {
            // Acquire and add to the list.
            c.acquire();
            locked.add(image);
        }

        // Create the builder object.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "");

        // Initialize the builder from the base notification and the child notification.
        applyChannel(builder);
        // applyChannel must run first. applyTo does nothing until hasChannel is true, which for
        // ChannelNotification depends on the channel lookup made in applyChannel.
        applyTo(builder);

        // Additional locked images.
        if (l != null)
        {
            // Images provided by the listener.
            if (l.getImages() != null)
                locked.addAll(l.getImages());

            // Let the listener customize the builder.
            l.applyTo(builder);
        }

        // Build the notification.
        try
        {
            // The built notification is kept even if posting it fails, and getNotification returns
            // it while the notification is shown.
            notification = builder.build();
        }
        catch (Throwable ex)
        {
            // After a build failure, the previous notification object and whatever is already on
            // screen stay as they were.
            AppGlobals.getFileStore().logException("(NOTIFICATION) Failed to build a notification", ex);

            // Release the locks since the notification won't be updated.
            for (RefCounted item : locked)
                item.release();
            return;
        }

        // Apply the notification to the manager.
        try
        {
            // Posting again with the same id replaces the visible notification instead of adding a
            // new one.
            getNotificationManager().notify(id, notification);
        }
        catch (Throwable ex)
        {
            // The locks are released in finally, whether or not posting succeeded.
            AppGlobals.getFileStore().logException("(NOTIFICATION) Bad implementation: update failed", ex);
        }
        finally
        {
            // Release the locks.
            for (RefCounted item : locked)
                item.release();
        }
    }

    /**
     * Applies this abstraction's properties to an Android Notification object.
     * @param builder The Android notification builder object.
     */
    protected void applyTo(NotificationCompat.Builder builder)
    {
        // Do nothing without a notification channel.

        if (!hasChannel())
            return;

        // Apply custom properties first.
        applyCustom(builder);

        // Set the text.
        if (lines != null && !lines.isEmpty())
        {
            // Set the latest line as simple description.
            builder.setContentText((CharSequence)lines.get(lines.size() - 1));

            // If this is a single line, we'll use single-line style.
            if (lines.size() == 1)
            {
                // Create a big text style wrapper.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                // The collapsed text is always the last line. With lines a, b, c it shows c and
                // the inbox style lists all three; with a single line, that line is both the
                // collapsed and the expanded text.
                CharSequence text = (CharSequence)lines.get(0);

                // Big text
                style.bigText(text);
                style.setBigContentTitle(MediaUtils.nullIfEmpty(title));

                // Summary
                if (!MediaUtils.isEmpty(summary))
                    style.setSummaryText(summary);

                // Set the builder's style.
                builder.setContentText(text);
                // Summary text is added only when non-empty, in both the single-line and inbox
                // styles.
                builder.setStyle(style);
            }
            else
            {
                // Create an inbox style wrapper.
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

                // Lines
                for (Object line : lines)
                    style.addLine((CharSequence)line);

                // Big text
                style.setBigContentTitle(MediaUtils.nullIfEmpty(title));

                // Summary
                if (!MediaUtils.isEmpty(summary))
                    style.setSummaryText(summary);

                // Set the builder's style.
                builder.setStyle(style);
            }
        }
        else if (inbox)
        {
            // Create an inbox style wrapper.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Inbox mode without lines shows the plain text as its only line and does not set
            // content text.
            style.addLine(text);
            builder.setStyle(style);
        }
        else
            builder.setContentText(text);

        // Configure the builder.
        builder.setOnlyAlertOnce(true).setAutoCancel(autoCancel).setOngoing(ongoing).setSmallIcon(smallIcon)
                .setTicker(ticker).setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
                .setNumber(number).setWhen(when).
                setColor(color).

        setLargeIcon(getLargeIcon());

        // Also set the notification title, if there is a title.

        if (!MediaUtils.isEmpty(title))
            builder.setContentTitle(title);
    }

    /**
     * Obtains a large icon from the image.
     * @return The bitmap or null if the image is unavailable.
     */
    private Bitmap getLargeIcon()
    {
        // Returns null when there is no image, no holder, a drawable that is not a BitmapDrawable,
        // or a recycled bitmap. The notification then shows no large icon.
        if (image == null)
            return null;

        DrawableHolder holder = image.getDisposer();

        // If this is an invalid picture, return null.
        if (holder == null)
            return null;

        // Get bitmap from a bitmap disposer.
        Drawable drawable = holder.getDrawable();
        if (!(drawable instanceof BitmapDrawable))
            return null;
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

        // Ensure that this object is not recycled after it was unlocked by disposer.
        if (bitmap != null && bitmap.isRecycled())
        {
            // A recycled bitmap cannot be drawn, so it is dropped and the failure is logged.
            AppGlobals.getFileStore().logError("(NOTIFICATION) Bad implementation: detected an attempt to use a recycled bitmap");
            return null;
        }

        return bitmap;
    }

    /**
     * Applies subclass-defined features to this notification.
     * @param builder The builder to apply.
     */
    protected void applyCustom(NotificationCompat.Builder builder)
    {
        // Implemented by subclasses.
        throw null;
    }
}
