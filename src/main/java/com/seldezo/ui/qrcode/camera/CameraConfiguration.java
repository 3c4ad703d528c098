/*
 * Chooses preview and picture sizes for a camera and applies them to its parameters.
 * computeBestPreviewSize must run first: it records the display size in screenResolution and
 * stores a preview size in cameraResolution. With inverted true it filters the supported sizes
 * against the screen's aspect ratio; otherwise it takes the largest 4:3 size up to
 * MAX_PREVIEW_PIXELS. setDesiredParameters then reads cameraResolution to set the preview size,
 * derives pictureResolution from it and pushes the parameters to the camera. getCameraAspectRatio
 * combines the two stored points into a scale factor.
 */
package com.seldezo.ui.qrcode.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import app.core.model.math.MathUtils;

import com.seldezo.ui.ListUtils;
import com.seldezo.ui.camera.CameraCaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to configure the camera hardware.
 */
public final class CameraConfiguration {

  /**
   * Lower bound of 153,600 pixels; in the inverted search, supported sizes below this are dropped.
   */
  private static final int MIN_PREVIEW_PIXELS = 640 * 240;
  /**
   * 480,000 pixels; the non-inverted search never picks a 4:3 size above this.
   */
  private static final int MAX_PREVIEW_PIXELS = 800 * 600;
  private final Context context;
  /**
   * Display size in pixels, set by each computeBestPreviewSize call that obtains a window manager.
   */
  private Point screenResolution;
  /**
   * Chosen preview size; it stays null until computeBestPreviewSize assigns it, and
   * setDesiredParameters dereferences it.
   */
  private Point cameraResolution;
  /**
   * Picture size picked by setDesiredParameters to fit the preview.
   */
  private Point pictureResolution;

  public CameraConfiguration(Context context) {
    this.context = context;
  }

  /**
   * Returns early, leaving both resolutions unchanged, when there is no window manager; otherwise
   * every path ends by assigning cameraResolution, with early returns for the exact-match,
   * largest-kept and default-ratio results.
   */
  void computeBestPreviewSize(Camera camera, boolean inverted) {
    Camera.Parameters parameters = ListUtils.getCameraParameters(camera);
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (manager == null) return;

    Display display = manager.getDefaultDisplay();

    // Uses the display's width and height in its current orientation, so a portrait device gives x
    // < y here.
    int width = display.getWidth();
    int height = display.getHeight();

    Point theScreenResolution = new Point(width, height);
    screenResolution = theScreenResolution;

    Point theCameraResolution = null;
    if (inverted) {
      if (parameters == null) {
        throw new IllegalStateException("Missing camera parameters");
      }
      List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
      if (rawSupportedSizes != null) {
        // Sorting a new list leaves rawSupportedSizes in its original order, and the fallback loop
        // below reuses that original list.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        // Sort by size, descending
        Collections.sort(supportedPreviewSizes, (a, b) -> Integer.compare(b.height * b.width, a.height * a.width));

        StringBuilder previewSizesString = new StringBuilder();
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
          previewSizesString.append(supportedPreviewSize.width).append('x').append(supportedPreviewSize.height).append(' ');
        }

        Point screenResolutionForCamera = new Point();
        screenResolutionForCamera.x = theScreenResolution.x;
        screenResolutionForCamera.y = theScreenResolution.y;
        // Swaps to landscape so the ratio is at least 1, matching how each candidate is normalised
        // below; example: 1080x1920 becomes 1920x1080, a ratio of about 1.778.
        if (theScreenResolution.x < theScreenResolution.y) {
          screenResolutionForCamera.x = theScreenResolution.y;
          screenResolutionForCamera.y = theScreenResolution.x;
        }
        double screenAspectRatio = (double) screenResolutionForCamera.x / (double) screenResolutionForCamera.y;

        // Drop sizes that are too small or too distorted; stop at a size matching the screen exactly
        Iterator<Camera.Size> iterator = supportedPreviewSizes.iterator();
        while (iterator.hasNext()) {
          Camera.Size size = iterator.next();
          int realWidth = size.width;
          int realHeight = size.height;
          int resolution = realWidth * realHeight;
          if (resolution < MIN_PREVIEW_PIXELS) {
            iterator.remove();
            continue;
          }

          // Compare in landscape orientation
          if (realWidth < realHeight) {
            int temp = realWidth;
            realWidth = realHeight;
            realHeight = temp;
          }
          double aspectRatio = (double) realWidth / (double) realHeight;
          double distortion = Math.abs(aspectRatio - screenAspectRatio);
          // Sizes whose landscape ratio is more than 0.15 from the screen's are removed; example
          // with a 1.778 screen: 640x480 gives 1.333 and a distortion of 0.444, so it is removed,
          // while 1280x720 gives 1.778 and is kept.
          if (distortion > 0.15) {
            iterator.remove();
            continue;
          }

          // An exact match returns at once, so later sizes are neither examined nor removed.
          if (realWidth == theScreenResolution.x && realHeight == theScreenResolution.y) {
            Point exactPoint = new Point(size.width, size.height);
            cameraResolution = exactPoint;
            return;
          }
        }
        // Because the list is sorted by descending pixel count, the first remaining size is the
        // largest that passed the filters.
        if (!supportedPreviewSizes.isEmpty()) {
          Camera.Size s = supportedPreviewSizes.get(0);
          Point largestSize = new Point(s.width, s.height);
          cameraResolution = largestSize;
          return;
        }

        // Nothing passed the filters: pick a larger size with the default aspect ratio that is still smaller than the screen
        Camera.Size defaultSize = parameters.getPreviewSize();
        if (defaultSize == null) {
          throw new IllegalStateException("Parameters contained no preview size!");
        }
        // Ratios are compared with exact double equality, so only sizes with the very same
        // width/height quotient as the default qualify, and they must have more pixels than the
        // current best while staying below the screen's pixel count.
        double defaultAspectRatio = (double) defaultSize.width / defaultSize.height;
        int bestResolution = defaultSize.width * defaultSize.height;
        double screenPixels = theScreenResolution.x * theScreenResolution.y;
        for (Camera.Size size : rawSupportedSizes) {
          double aspectRatio = (double) size.width / size.height;
          int resolution = size.width * size.height;
          if (defaultAspectRatio == aspectRatio && resolution > bestResolution && resolution < screenPixels) {
            defaultSize = size;
            bestResolution = resolution;
          }
        }
        cameraResolution = new Point(defaultSize.width, defaultSize.height);
        return;
      }

      // Reached only when the camera reports no supported preview size list; the current preview
      // size is used unchanged.
      Camera.Size defaultSize = parameters.getPreviewSize();
      if (defaultSize == null) {
        throw new IllegalStateException("Parameters contained no preview size");
      }
      theCameraResolution = new Point(defaultSize.width, defaultSize.height);
    } else {
      // Pick the 4:3 size closest to MAX_PREVIEW_PIXELS without exceeding it
      int maxResolution = Integer.MAX_VALUE;
      List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
      for (Camera.Size size : supportedPreviewSizes) {
        int realWidth = size.width;
        int realHeight = size.height;

        // Accepts 4:3 in either orientation, within 0.0001 of 4/3 or of 3/4.
        boolean isCorrectlyOriented = (MathUtils.approximatelyEqual((double) realWidth / realHeight, 1.3333333333333333, 0.0001) || MathUtils.approximatelyEqual((double) realWidth / realHeight, 0.75, 0.0001));
        if (isCorrectlyOriented) {
          // Example: 800x600 gives a diff of 0 and beats 640x480 with 172,800; sizes above 480,000
          // pixels give a negative diff and are skipped.
          int diff = MAX_PREVIEW_PIXELS - realWidth * realHeight;
          if (diff < 0) {
            continue;
          }
          if (diff < maxResolution) {
            theCameraResolution = new Point(size.width, size.height);
            maxResolution = diff;
          }
        }
      }
      // No 4:3 size fitted, so the current preview size is used.
      if (theCameraResolution == null) {
        Camera.Size defaultSize = parameters.getPreviewSize();
        theCameraResolution = new Point(defaultSize.width, defaultSize.height);
      }
    }
    cameraResolution = theCameraResolution;
  }

  public Point getCameraResolution() {
    return cameraResolution;
  }

  /**
   * Scale factor between camera and screen; it is 1 when either size is unknown. The
   * cross-multiplied test compares the two aspect ratios. Example: a camera of 800x600 and a
   * screen of 1080x1920 give 600*1920 = 1,152,000 > 800*1080 = 864,000, so the result is 1920/800
   * = 2.4.
   */
  public float getCameraAspectRatio() {
    float aspectRatio = 1;
    if (cameraResolution != null && screenResolution != null) {
      if (cameraResolution.y * screenResolution.y > cameraResolution.x * screenResolution.x) {
        aspectRatio = screenResolution.y / (float) cameraResolution.x;
      } else {
        aspectRatio = screenResolution.x / (float) cameraResolution.y;
      }
    }
    return aspectRatio;
  }

  public Point getScreenResolution() {
    return screenResolution;
  }

  /**
   * Requires computeBestPreviewSize to have set cameraResolution; returns without changes when no
   * parameters are available.
   */
  void setDesiredParameters(Camera camera, Activity activity) {
    Camera.Parameters parameters = ListUtils.getCameraParameters(camera);
    if (parameters == null) return;
    // Focus mode is left untouched for CameraCaptureActivity; otherwise the first supported mode
    // of auto then macro is set, and none is set if neither is supported.
    if (activity instanceof CameraCaptureActivity == false) {
      // Ensure auto focus mode
      Collection<String> focusModes = parameters.getSupportedFocusModes();
      String[] modesToTry = new String[]{Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO};
      String focusMode = null;
      if (focusModes != null) {
        for (int i = 0; i < modesToTry.length; i++) {
          String mode = modesToTry[i];
          if (focusModes.contains(mode)) {
            focusMode = mode;
            break;
          }
        }
      }
      if (focusMode != null) {
        parameters.setFocusMode(focusMode);
      }
    }

    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    // Reads the size back after setting it, so the matching below uses the value the parameters
    // actually hold.
    Camera.Size preview = parameters.getPreviewSize();
    Camera.Size bestFront = null;
    List<Camera.Size> picturesSupported = parameters.getSupportedPictureSizes();
    for (Camera.Size supported : picturesSupported) {
      // An exact size match is preferred; otherwise the picture size with the nearest aspect ratio
      // wins, and the strict comparison keeps the first one on ties.
      if (supported.equals(preview) ) {
        bestFront = supported;
        break;
      }
    }
    if (bestFront == null) {
      float previewAspectRatio = (float) preview.width / (float) preview.height;
      float diff = Float.MAX_VALUE;
      List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
      for (Camera.Size supportedPictureSize : supportedPictureSizes) {
        float supportedAspectRatio = (float) supportedPictureSize.width / (float) supportedPictureSize.height;
        float aspectRatioDiff = Math.abs(previewAspectRatio - supportedAspectRatio);
        if (aspectRatioDiff < diff) {
          bestFront = supportedPictureSize;
          diff = aspectRatioDiff;
        }
      }
    }
    pictureResolution = new Point(bestFront.width, bestFront.height);
    parameters.setPictureSize(pictureResolution.x, pictureResolution.y);
    // The picture is requested as JPEG at full quality for both the image and its thumbnail.
    parameters.setPictureFormat(ImageFormat.JPEG);
    parameters.setJpegQuality(100);
    parameters.setJpegThumbnailQuality(100);
    // Nothing set on parameters reaches the camera until this call.
    camera.setParameters(parameters);
  }

  public Point getPictureResolution() {
    return pictureResolution;
  }

}
