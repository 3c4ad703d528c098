package com.seldezo.ui.camera.results;

import com.seldezo.ui.ActivityHost;
import com.seldezo.ui.camera.image.ImagePasser;

import java.util.HashMap;
import java.util.Map;

/**
 * What screens of one picture flow hand each other under a result key: the listener that gets the
 * result and the image (both kept by ImagePasser, where the camera and preview screens read and
 * send them) and the source the picture is for (kept here, so a recreated picker gets it back).
 */
public final class CameraResults
{
    private static final Map<String, Object> sources = new HashMap<>();

    private CameraResults()
    {
    }

    public static void setListener(String key, CameraResultListener listener)
    {
        ImagePasser.putResultListener(key, listener);
    }

    public static void removeListener(String key)
    {
        ImagePasser.removeResultListener(key);
    }

    /**
     * The preview screen takes the image back with ImagePasser.takeCameraImage(key).
     */
    public static void setResult(String key, BitmapCameraResult result)
    {
        ImagePasser.putCameraImage(key, result.toCameraImage());
    }

    public static synchronized void setSource(String key, Object source)
    {
        sources.put(key, source);
        // the preview screen's confirm sends the image to the host ImagePasser keeps under the key
        if (source instanceof ActivityHost)
            ImagePasser.putEvents(key, (ActivityHost) source);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSource(String key)
    {
        return (T) sources.get(key);
    }

    public static synchronized void removeSource(String key)
    {
        sources.remove(key);
        ImagePasser.takeEvents(key);
    }
}
