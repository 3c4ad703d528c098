package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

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

/** QR codes shown by the app and scanned from its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QrScanJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        JobRun.stop(server);
    }

    /** dave's QR code, shown from his profile screen, scanned on alice's add-user screen opens dave's profile. */
    @Test
    public void shownUserCodeScansBackToProfile() throws Exception {
        JobRun.signIn(server, "alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The profile screen's QR code button shows dave's code.
        ProfileActivity daves = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("type", ProfileActivity.ProfileMode.CONTACT.toString()).putExtra("contact_name", "dave")
                .putExtra("contact_type", 0)).setup().get();
        daves.findViewById(R.id.profile_view_qr_code).performClick();
        Intent show = shadowOf(daves).getNextStartedActivity();
        Bitmap code = Robolectric.buildActivity(QRCodeDisplayActivity.class, show).setup().get().bitmap;
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();

        // The add-user screen's scan button starts the capture screen; its camera sees the code.
        AddUserActivity addUser = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        addUser.findViewById(R.id.add_contact_scan_contact).performClick();
        Intent scan = shadowOf(addUser).getNextStartedActivity();
        QRCodeCaptureActivity capture = scan(scan, text);

        Intent[] profile = new Intent[1];
        JobRun.waitFor("the scanned user's profile", () -> (profile[0] = shadowOf(capture).getNextStartedActivity()) != null, 20);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals("dave", profile[0].getStringExtra("contact_name"));
        assertEquals(0, profile[0].getIntExtra("contact_type", -1));
    }

    /** A network's sign-in QR code scanned on the sign-in screen signs in on that network. */
    @Test
    public void networkCodeSignsInFromSigninScreen() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class,
                new Intent(app, SigninActivity.class).putExtra("context", "accounts_no_accounts")).setup().get();
        ((CompoundButton) screen.findViewById(R.id.login_seldezo_work)).setChecked(true);
        screen.findViewById(R.id.login_network_qr_button).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The code names the stand-in's network by its address and port, without a trailing slash.
        QRCodeCaptureActivity capture = scan(scan, "http://127.0.0.1:" + server.getHttpPort() + "/app/aso/bob");
        JobRun.waitFor("the code's credentials", capture::isFinishing, 20);
        shadowOf(screen).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ClientSession client = AppServices.getClient();
        JobRun.waitFor("bob signed in on the scanned network", () -> client.isSignedIn() && "bob".equals(client.getUsername()), 60);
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
