package com.seldezo.ui.camera.image;

import android.content.Context;
import android.graphics.Bitmap;

import app.collections.CrashLog;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.ui.ActivityHost;
import com.seldezo.ui.ImagePickActivity;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes images and listeners between camera components.
 */
public class ImagePasser
{
    // Images taken with camera.
    private static final Map cameraImages = new HashMap();

    // Captions.
    private static final Map captions = new HashMap();

    // Listeners.
    private static final Map resultListeners = new HashMap();

    // Activity hosts.
    private static final Map events = new HashMap();

    /**
     * Processes the send image event and result.
     * @param id Id of the processing entity.
     * @param send Should send the image.
     * @param result Result.
     */
    public static synchronized void sendImage(final String id, boolean send, final int result)
    {
        // Check if we should send the image.
        final ActivityHost notifyEvents = takeEvents(id);
        // Events are taken before the send flag is checked, so the host entry is removed even when
        // nothing is sent.
        if (!send)
        {
            // Notify result.
            notifyResult(id, result);
            return;
        }

        // Check if we have hosted entity to process the image.
        if (notifyEvents == null)
        {
            // Every early exit still notifies the listener, so whoever waits on this id always
            // gets a result.
            AppGlobals.getFileStore().logError("(IMAGE) Events was null");
            CrashLog.logException(new NullPointerException());
            notifyResult(id, result);
            return;
        }

        // Get camera image bitmap.
        final CameraImage camera = takeCameraImage(id);
        if (camera == null)
        {
            AppGlobals.getFileStore().logError("(IMAGE) CameraImage was null");
            CrashLog.logException(new NullPointerException());
            notifyResult(id, result);
            return;
        }
        // The bitmap and the save flag are both read here, because the CameraImage entry has
        // already been removed from the map.
        final Bitmap bitmap = camera.getBitmap();
        final boolean save = camera.getSave();
        if (bitmap == null)
        {
            AppGlobals.getFileStore().logError("(IMAGE) Bitmap was null");
            CrashLog.logException(new NullPointerException());
            notifyResult(id, result);
            return;
        }

        // Process the image on a separate thread.
        Thread thread = new Thread(() ->
        {
            // Ref.
            Bitmap bmp = bitmap;

            // Get caption bitmap.
            Bitmap resBmp = null;
            // This runs on the worker thread. takeCaption acquires the class lock again, and it
            // removes the caption entry whether or not the caption is used.
            CaptionImage caption = takeCaption(id);
            if (caption != null)
            {
                Bitmap captionBitmap = caption.getBitmap();
                if (captionBitmap != null)
                {
                    // On OutOfMemoryError, resBmp stays null and the image is sent without the
                    // caption. The caption bitmap is recycled in either case.
                    try
                    {
                        // Combine image with caption.
                        resBmp = BitmapUtils.overlay(bmp, captionBitmap, caption.getOffset(), 255);
                    }
                    catch (OutOfMemoryError e)
                    {
                        AppGlobals.getFileStore().logError("(IMAGE) Didn't have enough memory to send with caption");
                    }
                    finally
                    {
                        // Recycle caption bitmap.
                        caption.getBitmap().recycle();
                    }
                }
            }

            // Get settings and decide if we should save the image.
            boolean saveImage = save && (Boolean)AppGlobals.getConfig().saveCameraPhotos().getValue();

            // Save to gallery if that is preferred.
            if (saveImage && bmp != null && !bmp.isRecycled())
            {
                // Save to gallery.
                AppGlobals.getFileStore().logInfo("(IMAGE) Saving image");
                // The gallery copy is the camera bitmap without the caption, because bmp is
                // replaced by the combined image only further below.
                Context context = AppGlobals.getAppContext();
                MediaUtils.storeBitmap(context, bmp, System.currentTimeMillis());
            }

            // Clear temp bitmap and use image with caption.
            if (resBmp != null && bmp != resBmp)
            {
                // The original is recycled only when overlay produced a distinct bitmap.
                bmp.recycle();
                bmp = resBmp;
            }

            // Scale down the bitmap if the save flag is set.
            if (save)
            {
                // Scaling down happens only when the save flag is set, and only a distinct result
                // replaces and recycles bmp.
                resBmp = MediaUtils.scaleDown(bmp, notifyEvents.getPosition(), true);
                if (resBmp != null && bmp != resBmp)
                {
                    bmp.recycle();
                    bmp = resBmp;
                }
            }

            // Build a new message.
            Date when = new Date();
            long date = when.getTime();
            // The bitmap is recycled right after this call, so sendImage must be done with it
            // before it returns.
            notifyEvents.sendImage(bmp, ImagePickActivity.fromCamera, date);

            // Recycle the bitmap.
            bmp.recycle();

            // Notify result.
            notifyResult(id, result);
        });
        // The listener is notified from the worker thread after sending, not from the calling
        // thread.
        thread.start();
    }

    /**
     * Gets the listener's events.
     * @param id Id of an entity that owns events.
     * @return Events.
     */
    public static synchronized ActivityHost getEvents(String id)
    {
        return (ActivityHost) events.get(id);
    }

    /**
     * Gets the image that was taken.
     * @param id Id of an entity that owns image.
     * @return Image.
     */
    public static synchronized CameraImage takeCameraImage(String id)
    {
        // The take methods remove the entry, so a second call with the same id returns null.
        CameraImage res = (CameraImage) cameraImages.get(id);
        cameraImages.remove(id);
        return res;
    }

    /**
     * Gets the caption for image that was taken.
     * @param id Id of an entity that owns image.
     * @return Caption.
     */
    private static synchronized CaptionImage takeCaption(String id)
    {
        CaptionImage res = (CaptionImage) captions.get(id);
        captions.remove(id);
        return res;
    }

    /**
     * Removes result listener.
     * @param id Id of an entity that owns listener.
     */
    public static synchronized void removeResultListener(String id)
    {
        resultListeners.remove(id);
    }

    /**
     * Takes events from entity that owns them.
     * @param id Id of an entity that owns events.
     * @return Events.
     */
    public static synchronized ActivityHost takeEvents(String id)
    {
        // Taking removes the host, so only one sendImage per id can reach it.
        ActivityHost res = (ActivityHost) events.get(id);
        events.remove(id);
        return res;
    }

    /**
     * Adds image to dictionary.
     * @param id Id of an entity that will hold image.
     * @param image Image
     */
    public static synchronized void putCameraImage(String id, CameraImage image)
    {
        cameraImages.put(id, image);
    }

    /**
     * Adds image caption to dictionary.
     * @param id Id of an entity that will hold caption.
     * @param caption The caption.
     */
    public static synchronized void putCaption(String id, CaptionImage caption)
    {
        captions.put(id, caption);
    }

    /**
     * Adds result listener to dictionary.
     * @param id Id of an entity which result will be awaited for.
     * @param listener The result listener.
     */
    public static synchronized void putResultListener(String id, CameraResultListener listener)
    {
        // The listener is held weakly. If it has been collected, notifyResult only logs and
        // returns.
        WeakReference reference = new WeakReference(listener);
        resultListeners.put(id, reference);
    }

    /**
     * Adds events to dictionary.
     * @param id Id of an entity that will hold image.
     * @param image The events.
     */
    public static synchronized void putEvents(String id, ActivityHost image)
    {
        events.put(id, image);
    }

    /**
     * Notifies result listener.
     * @param id Id of entity that owns listener.
     * @param result Result to notify.
     */
    private static synchronized void notifyResult(String id, int result)
    {
        CameraResultListener listener = getResultListener(id);
        if (listener == null)
        {
            AppGlobals.getFileStore().logError("(IMAGE) ImagePasser.cameraResult was null");
            return;
        }
        // The request code is always 35, whatever the id. The listener is removed after a single
        // result.
        listener.onResult(35, result);

        // Clear listener
        removeResultListener(id);
    }

    /**
     * Gets the result listener.
     * @param id Id of entity that owns listener.
     * @return Result listener.
     */
    private static synchronized CameraResultListener getResultListener(String id)
    {
        WeakReference reference = (WeakReference)resultListeners.get(id);
        if (reference == null)
            return null;
        return (CameraResultListener)reference.get();
    }
}
