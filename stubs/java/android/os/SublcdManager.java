/*
 * Stand-in (stubs/java) for android.os.SublcdManager, the vendor system service behind
 * getSystemService("sublcd") on phones with a second (cover) display. It is part of those
 * devices' firmware, not of any served library. Only the members com.seldezo.ui.sublcd calls.
 * Elsewhere getSystemService("sublcd") gives null, so no instance exists; a device's own
 * implementation fills in these methods.
 */
package android.os;

import android.content.Context;

public abstract class SublcdManager {
    public abstract void registerEvent(Context context);

    public abstract void unregisterEvent(Context context);

    public abstract void flush(Context context);

    public abstract void clearContentArea(Context context, boolean redraw);

    public abstract void drawText(Context context, int x, int y, int width, int height, int textSize,
                                  String text, int color, int align, int lines);
}
