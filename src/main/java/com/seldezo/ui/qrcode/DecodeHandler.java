package com.seldezo.ui.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.seldezo.ui.qrcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Drives a QR scan on the main thread: starts the preview, asks the camera for one frame at a
 * time, decodes each on its own thread and hands the first code found (with a picture of it) to
 * the screen. A frame without a code asks for the next one. quit stops the scan.
 */
public final class DecodeHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QrResultListener listener;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decoder;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public DecodeHandler(QrResultListener listener, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.listener = listener;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr decode");
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        running = true;
        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            cameraManager.requestPreviewFrame(decoder, DECODE);
        }
    }

    /**
     * Runs on the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
                // No code in this frame.
            } finally {
                reader.reset();
            }
        }
        if (result != null) {
            int[] pixels = source.renderThumbnail();
            Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(DECODE_SUCCEEDED, new Object[] { result, barcode }).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Object[] found = (Object[]) message.obj;
                listener.onQrResult((Result) found[0], (Bitmap) found[1]);
                break;
            case DECODE_FAILED:
                requestFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; no result is delivered after this.
     */
    public void quit() {
        running = false;
        cameraManager.stopPreview();
        decoder.removeCallbacksAndMessages(null);
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
