package com.seldezo.ui.notifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.core.app.NotificationCompat;

/**
 * A wrapper around the notification object that supports accent colors.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopNotification extends AppNotification
{
    protected LollipopNotification(Context context, int id) {
        super(context, id);
    }

    /**
     * Kept apart from the base color field. applyTo also writes the base field, but this value is
     * applied last and wins.
     */
    protected int accentColor;

    /**
     * Sets the accent color.
     * @param value The color.
     * @return The @see AppNotification for further customization.
     */
    @Override
    public AppNotification setColor(@ColorInt int value)
    {
        accentColor = value;
        return this;
    }

    @Override
    protected void applyTo(NotificationCompat.Builder builder)
    {
        // Runs after the base applyTo so that accentColor replaces the color it set. The time is shown
        // only when when is nonzero.
        super.applyTo(builder);

        // Apply the accent color and show the time when it is set.
        builder.setColor(accentColor)
                .setShowWhen(when != 0);
    }

    @Override
    public boolean supportsColor()
    {
        return true;
    }

    @Override
    public boolean isLegacy()
    {
        return false;
    }
}
