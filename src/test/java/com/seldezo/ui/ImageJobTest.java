package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import app.contacts.ContactItem;
import app.history.ChatMessage;
import app.transport.ProtocolParser;

import com.seldezo.client.core.ClientSession;
import com.seldezo.ui.camera.CameraPreviewActivity;

import net.beltator.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubs.server.StubServer;

/**
 * J7: alice sends bob a photo picked from the library; bob gets the image message and downloads the image; sent on to
 * alice, her gallery of the conversation lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        // The network keeps the history (an administrator setting): the gallery lists a conversation's images.
        server.setUserSetting("alice", "serverHistory", true);
        alice = JobRun.signIn(server, "alice");
        bob = new JobRun.Peer(server, "bob");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The next activity the app started, of the given class. */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        JobRun.waitFor(screen.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20);
        return found[0];
    }

    @Test
    public void libraryPhotoReachesBob() throws Exception {
        ContactItem[] contact = new ContactItem[1];
        JobRun.waitFor("bob online", () -> (contact[0] = alice.getContactList().findUser("bob")) != null
                && contact[0].getMembers() != null && !contact[0].getMembers().isEmpty(), 30);
        Application app = RuntimeEnvironment.getApplication();

        // The photo in the library: a 64x48 PNG behind a content Uri, as the gallery app hands it back.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        // The main screen's contact menu: "send a photo from the library" to bob.
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        main.onContactMenu(contact[0], R.id.menu_send_library_photo, null, null);

        // The picker asks the system for an image; the gallery returns the photo.
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup().get();
        Intent gallery = shadowOf(pick).peekNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        // The preview screen: confirm sends it.
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, started(CameraPreviewActivity.class)).setup().get();
        preview.findViewById(R.id.confirmButton).performClick();

        JSONObject image = bob.await("image", "alice");
        bob.send("{\"command\":\"download_image\",\"id\":" + JSONObject.quote(image.getString("id")) + "}", null);
        byte[][] jpeg = new byte[1][];
        JobRun.waitFor("bob's download", () -> {
            for (ProtocolParser p : bob.voice) {
                jpeg[0] = p.getBodyBytes();
            }
            return jpeg[0] != null;
        }, 30);
        Bitmap got = BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length);
        assertEquals(64, got.getWidth());
        assertEquals(48, got.getHeight());

        // bob sends the image on to alice: the gallery of their conversation, as a tap on the image in its history
        // opens it, lists it.
        JSONObject back = new JSONObject(image.toString()).put("to", "alice");
        back.remove("_from");
        bob.send(back.toString(), "alice");
        ChatMessage[] sent = new ChatMessage[1];
        JobRun.waitFor("the image in alice's history", () -> {
            for (Object item : alice.messageStore.takeSnapshot(contact[0], 0, 100, -1, null).getItem()) {
                if (item instanceof ChatMessage) {
                    sent[0] = (ChatMessage) item;
                }
            }
            return sent[0] != null;
        }, 30);
        // The device's shared storage, mounted and writable: the history's image files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.openGallery(main, sent[0], contact[0]);
        GalleryActivity images = Robolectric.buildActivity(GalleryActivity.class, started(GalleryActivity.class)).setup().get();
        JobRun.waitFor("the gallery's image", () -> images.pager.getAdapter() != null
                && images.pager.getAdapter().getCount() == 1, 30);
    }
}
