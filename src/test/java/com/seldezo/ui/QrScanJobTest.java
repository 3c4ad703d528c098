package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stubs.server.StubServer;

/** J15: the add-user screen's QR scan decodes a user's code from a camera frame and opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class QrScanJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        JobRun.signIn(server, "alice");
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void scannedUserCodeOpensProfile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The add-user screen's scan button starts the capture screen.
        AddUserActivity addUser = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        addUser.findViewById(R.id.add_contact_scan_contact).performClick();
        Intent scan = shadowOf(addUser).getNextStartedActivity();
        QRCodeCaptureActivity capture = scan(scan, "http://w.example/users/s?name=dave");

        Intent[] profile = new Intent[1];
        JobRun.waitFor("the scanned user's profile", () -> (profile[0] = shadowOf(capture).getNextStartedActivity()) != null, 20);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals("dave", profile[0].getStringExtra("contact_name"));
        assertEquals(0, profile[0].getIntExtra("contact_type", -1));
    }

    /** Opens the capture screen of the scan's intent (camera permission granted); its camera hands a frame showing the QR code of text. */
    static QRCodeCaptureActivity scan(Intent scan, String text) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        QRCodeCaptureActivity capture = Robolectric.buildActivity(QRCodeCaptureActivity.class, scan).setup().get();

        // The system creates the preview surface; the camera opens and the scan asks for a frame.
        SurfaceView preview = ((CameraSurfaceView) capture.findViewById(R.id.preview_view)).getSurfaceView();
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // The camera hands a preview frame (NV21) showing the QR code.
        Point size = capture.getCameraManager().getConfigManager().getCameraResolution();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xC8);
        int left = (size.x - code.getWidth()) / 2;
        int top = (size.y - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[(top + y) * size.x + left + x] = code.get(x, y) ? (byte) 0x10 : (byte) 0xC8;
            }
        }
        shadowOf(capture.getCameraManager().getCamera()).invokePreviewCallback(frame);
        return capture;
    }
}
