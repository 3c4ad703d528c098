package com.seldezo.ui.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.seldezo.client.core.Logger;

/**
 * A wrapper around the notification object that uses notification channels.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ChannelNotification extends LollipopNotification
{
    protected ChannelNotification(Context context, int id, String channelName)
    {
        super(context, id);
        this.channelName = channelName;
    }

    /**
     * Gets the full channel ID.
     * @param context The context containing package name.
     * @param baseChannel The base channel ID, without package name.
     * @return The full channel ID.
     */
    protected static String fullChannelId(Context context, String baseChannel)
    {
        // The full id is the package name, a dot, then the short id. For example, package a.b with
        // short id alerts gives a.b.alerts.
        return context.getPackageName() + "." + baseChannel;
    }

    /**
     * The notification channel's name (without the package).
     */
    protected String channelName;

    /**
     * The notification channel obtained from the manager.
     */
    protected NotificationChannel channel;

    @Override
    public boolean hasChannel()
    {
        // Stays false until applyChannel finds a channel that createChannel registered. The lookup
        // is repeated on every update until it succeeds, and is cached after that.
        return channel != null;
    }

    @Override
    public void applyChannel(NotificationCompat.Builder builder)
    {
        // If the channel is unknown, retrieve it from the manager.

        if (channel == null)
            channel = getNotificationManager().getNotificationChannel(fullChannelId(getContext(), channelName));

        // If so, apply it.

        if (channel != null)
            builder.setChannelId(channel.getId());
    }

    /**
     * Intentionally empty, replacing the base method that throws, so applyTo can run.
     */
    @Override
    protected void applyCustom(NotificationCompat.Builder builder)
    {

    }

    /**
     * Creates or updates a notification channel group.
     * @param context The context.
     * @param groupId A short name of the channel group.
     * @param groupName The full and user-readable group name.
     */
    public static void createChannelGroup(Context context, String groupId, String groupName)
    {
        // Get the notification manager.
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Convert IDs to full.
        groupId = fullChannelId(context, groupId);

        // Create the group.
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
        // Without a notification manager the group is built but never registered.
        if (manager != null)
            manager.createNotificationChannelGroup(group);
    }

    /**
     * Creates or updates a notification channel.
     * @param context The context used to get the notification manager.
     * @param channelId A short name of the channel, unique within your package.
     * @param channelName The full and user-readable name of the channel.
     * @param channelGroupId An optional channel short group name.
     * @param importance Importance.
     * @param sound Sound URI, if any.
     * @param lights Light indication.
     * @param lightSource Light color.
     * @param indicateCounts Enable badge indication.
     * @param vibration Vibration indication.
     */
    public static void createChannel(Context context, String channelId, String channelName, String channelGroupId, int importance, Uri sound,
                                     boolean lights, int lightSource, boolean indicateCounts, boolean vibration)
    {
        // Get the notification manager.
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Convert IDs to full.
        String fullId = fullChannelId(context, channelId);

        // Retrieve the existing channel, if any.
        NotificationChannel channel = manager != null ? manager.getNotificationChannel(fullId) : null;

        // An existing channel only gets its name updated. Importance, lights, vibration, badge,
        // group and sound arguments apply only when the channel is first created.
        if (channel != null)
        {
            channel.setName(channelName);
        }
        else
        {
            // Full channel ID, channel name, importance
            channel = new NotificationChannel(fullId, channelName, importance);

            // UI and interaction configuration
            channel.enableLights(lights);
            channel.enableVibration(vibration);
            channel.setShowBadge(indicateCounts);
            channel.setLightColor(lightSource);

            // Assign to a group, if the group ID was provided.
            if (channelGroupId != null)
                channel.setGroup(fullChannelId(context, channelGroupId));

            // Assign the sound attributes and Uri if a sound is configured for this notification.
            if (sound != null)
            {
                // The sound is tagged with notification usage, so it plays through the
                // notification audio stream.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(sound, attributes);
            }
        }

        // Apply the settings to the manager.
        try
        {
            // A null manager, or a failure to create the channel, ends up in the catch below and
            // is only logged.
            manager.createNotificationChannel(channel);
        }
        catch (Throwable ex)
        {
            // The log uses the short channel id, not the full package-prefixed one.
            Logger.logError("Failed to create a notification channel " + channelId, ex);
        }

        // Grant the system UI read access to the sound.
        if (sound != null)
            context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
