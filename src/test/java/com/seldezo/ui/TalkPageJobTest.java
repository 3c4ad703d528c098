package com.seldezo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactItem;
import app.history.ChatMessage;
import app.history.VoiceHistoryItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.camera.CameraCaptureActivity;
import com.seldezo.ui.camera.CameraPreviewActivity;
import com.seldezo.ui.settings.history.SettingsHistoryActivity;

import lib.core.util.StringCompare;

import net.beltator.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Texts, images and the history on bob's talk page (the main screen's contacts page, bob's row), bob answering; bob's row's menu and recents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkPageJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;
    private MainActivity main;

    /**
     * alice signed in on the stand-in, bob's talk page open (tapped on the contacts page). publicNetwork: the
     * stand-in on servers.config's ports, the public network, where messages are shared (a work network shares
     * none); else a work network on free ports.
     */
    private void openTalkPage(boolean publicNetwork) throws Exception {
        ContactItem b = openMain(publicNetwork);
        press(main.getWindow().getDecorView(), b, false);
        JobRun.idle(500);
    }

    /** alice signed in on the stand-in (as openTalkPage), the main screen open on its contacts page: bob's contact. */
    private ContactItem openMain(boolean publicNetwork) throws Exception {
        server = publicNetwork ? StubServer.start(28225, 28280) : StubServer.start(0);
        // The network keeps the history (an administrator setting): the gallery lists a conversation's images.
        server.setUserSetting("alice", "serverHistory", true);
        if (publicNetwork) {
            JobRun.waitFor("start-up chain", ((Seldezo) RuntimeEnvironment.getApplication())::isInitialized, 30);
            alice = AppServices.getClient();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO); // as JobRun.signIn
            alice.post(() -> alice.signIn("", "alice", StringCompare.encode("alice-pass"), false, false, false, null, null, null, null));
            JobRun.waitFor("sign-in of alice", alice::isSignedIn, 60);
        } else {
            alice = JobRun.signIn(server, "alice");
        }
        bob = new JobRun.Peer(server, "bob");
        ContactItem[] b = new ContactItem[1];
        JobRun.waitFor("bob online", () -> (b[0] = alice.getContactList().findUser("bob")) != null
                && b[0].getMembers() != null && !b[0].getMembers().isEmpty(), 30);
        main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(500);
        return b[0];
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        JobRun.stop(server);
    }

    /** Taps (or long-presses) the contact's row on the contacts page. */
    private static void press(View view, ContactItem contact, boolean longPress) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (ViewHelper.getContact(list, i) != contact) {
                    continue;
                }
                if (!longPress) {
                    list.performItemClick(null, i, i);
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), contact, longPress);
            }
        }
    }

    /** The view of the contacts page's recents row that shows an image (null: none). */
    private static View recentImage(View view) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                ContactListItemView row = ViewHelper.getListItem(list, i);
                if ((row instanceof RecentsListItem) && (((RecentsListItem) row).getItem().getItemType() == 8)) {
                    return list.getAdapter().getView(i, null, list);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = recentImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the item of the talk page's options menu. */
    private void menu(int id) throws InterruptedException {
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertNotNull("menu item " + main.getResources().getResourceEntryName(id), menu.findItem(id));
        main.onOptionsItemSelected(menu.findItem(id));
        JobRun.idle(300);
    }

    /** The history list's message row that shows the text. */
    private HistoryItem row(String text) {
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ((rows.getItem(i) instanceof HistoryItem) && shows(rows.getView(i, null, list), text)) {
                return (HistoryItem) rows.getItem(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return (view instanceof TextView) && (view.getVisibility() == View.VISIBLE) && text.contentEquals(((TextView) view).getText());
    }

    /** bob made a favourite from his row's long-press menu on the contacts page; the menu then offers Unfavorite. */
    @Test
    public void contactRowMenuFavourites() throws Exception {
        ContactItem b = openMain(false);
        press(main.getWindow().getDecorView(), b, true);
        pick("Favorite");
        JobRun.waitFor("bob marked favourite", () -> b.isMuted() && server.getList("alice", "favorites").contains("bob"), 30);
        press(main.getWindow().getDecorView(), b, true);
        pick("Unfavorite");
        JobRun.waitFor("bob off the favourites", () -> !b.isMuted() && server.getList("alice", "favorites").isEmpty(), 30);
    }

    /** "send text" in the long-press menu of bob's row on the contacts page: the text typed then reaches bob. */
    @Test
    public void contactRowMenuSendsText() throws Exception {
        ContactItem b = openMain(false);
        press(main.getWindow().getDecorView(), b, true);
        pick("Send text");
        ((TextView) main.findViewById(R.id.textingEditText)).setText("Hi from the list");
        main.findViewById(R.id.sendTextButton).performClick();
        assertEquals("Hi from the list", bob.await("text_message", "alice").optString("message"));
    }

    /** Taps the confirmation dialog's button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    private static void confirm(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        JobRun.idle(300);
    }

    /** The delete of bob's and Team's rows (contacts page) reads so; No keeps bob, Yes takes him off alice's list on the server and in the app, and Team off her channels. */
    @Test
    public void contactRowMenuDeletes() throws Exception {
        ContactItem b = openMain(false);
        press(main.getWindow().getDecorView(), b, true);
        pick("Delete contact");
        confirm(DialogInterface.BUTTON_NEGATIVE);
        press(main.getWindow().getDecorView(), b, true);
        pick("Delete contact");
        confirm(DialogInterface.BUTTON_POSITIVE);
        JobRun.waitFor("bob deleted", () -> alice.getContactList().findUser("bob") == null
                && !server.getContactList("alice").toString().contains("\"name\":\"bob\""), 30);
        press(main.getWindow().getDecorView(), alice.getContactList().findChannel("Team"), true);
        pick("Delete channel");
        confirm(DialogInterface.BUTTON_POSITIVE);
        JobRun.waitFor("Team left", () -> alice.getContactList().findChannel("Team") == null
                && !server.getContactList("alice").toString().contains("\"Team\""), 30);
    }

    /** Disconnect on Team's row (contacts page) takes alice off Team on the server; the row then offers Connect, which joins it again. */
    @Test
    public void channelRowDisconnectsAndConnects() throws Exception {
        openMain(false);
        ContactItem team = alice.getContactList().findChannel("Team");
        JobRun.waitFor("alice on Team", () -> server.getConnectedChannels("alice").contains("Team") && team.getEffectiveStatus() == 2, 30);
        press(main.getWindow().getDecorView(), team, true);
        pick("Disconnect channel");
        JobRun.waitFor("alice off Team", () -> !server.getConnectedChannels("alice").contains("Team"), 30);
        press(main.getWindow().getDecorView(), team, true);
        pick("Connect channel");
        JobRun.waitFor("alice on Team again", () -> server.getConnectedChannels("alice").contains("Team") && team.getEffectiveStatus() == 2, 30);
    }

    /**
     * Delete all in bob's history asks: Cancel keeps his 3 texts; Edit, a check on one and Delete removes that one
     * alone; Delete all removes the rest; each also once the history is opened again.
     */
    @Test
    public void historyDeleteAllAsks() throws Exception {
        openTalkPage(false);
        menu(R.id.menu_show_history);
        for (String text : new String[] {"One", "Two", "Three"}) {
            bob.send("{\"command\":\"text_message\",\"message\":\"" + text + "\",\"id\":1,\"to\":\"alice\",\"uid\":\"u" + text
                    + "\",\"sts\":" + System.currentTimeMillis() / 1000 + "}", "alice");
        }
        JobRun.waitFor("bob's texts in the history", () -> row("One") != null && row("Two") != null && row("Three") != null, 30);
        rowMenu(row("One"), "Delete all messages");
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(row("One") != null && row("Two") != null && row("Three") != null);
        main.findViewById(R.id.details_history_edit).performClick();
        JobRun.idle(300);
        int two = position(row("Two"));
        ((ListView) main.findViewById(R.id.details_history_list)).performItemClick(null, two, two);
        assertTrue(main.findViewById(R.id.details_history_button_delete).isShown());
        main.findViewById(R.id.details_history_button_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        JobRun.waitFor("Two deleted", () -> row("Two") == null, 30);
        menu(R.id.menu_show_talk);
        menu(R.id.menu_show_history);
        JobRun.idle(1000);
        assertTrue(row("One") != null && row("Two") == null && row("Three") != null);
        rowMenu(row("Three"), "Delete all messages");
        confirm(DialogInterface.BUTTON_POSITIVE);
        JobRun.waitFor("all deleted", () -> row("One") == null && row("Two") == null && row("Three") == null, 30);
        menu(R.id.menu_show_talk);
        menu(R.id.menu_show_history);
        JobRun.idle(1000);
        assertTrue(row("One") == null && row("Two") == null && row("Three") == null);
    }

    /** "send text" on bob's talk page: the typed text reaches bob, and bob's answer shows in the history. */
    @Test
    public void textAndReplyOnTalkPage() throws Exception {
        openTalkPage(false);
        menu(R.id.menu_send_text);
        ((TextView) main.findViewById(R.id.textingEditText)).setText("Hello Bob");
        main.findViewById(R.id.sendTextButton).performClick();
        assertEquals("Hello Bob", bob.await("text_message", "alice").optString("message"));

        bob.send("{\"command\":\"text_message\",\"message\":\"Hi Alice\",\"id\":1,\"to\":\"alice\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("bob's answer in the history", () -> row("Hi Alice") != null, 30);
    }

    /** The next activity the app started, of the given class. */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        JobRun.waitFor(screen.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ((i.getComponent() != null) && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20);
        return found[0];
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The image's picture as bob downloads it from the server. */
    private Bitmap download(JSONObject image) throws Exception {
        bob.voice.clear();
        bob.send("{\"command\":\"download_image\",\"id\":" + JSONObject.quote(image.getString("id")) + "}", null);
        JobRun.waitFor("bob's download", () -> !bob.voice.isEmpty(), 30);
        byte[] data = bob.voice.get(0).getBodyBytes();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The picker's result is confirmed on the preview screen, which sends the image. */
    private static void confirmPreview() throws Exception {
        Robolectric.buildActivity(CameraPreviewActivity.class, started(CameraPreviewActivity.class)).setup().get()
                .findViewById(R.id.confirmButton).performClick();
    }

    /**
     * The talk page's camera photo with the in-app camera (the default) and the camera not yet allowed:
     * the picker asks for the camera; allowed, the in-app camera opens and the picture it takes reaches bob, turned to
     * portrait from a sensor at 90 and as taken from one at 0; alice's history of bob keeps both.
     */
    @Test
    public void inAppCameraAsksForCamera() throws Exception {
        openTalkPage(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        menu(R.id.menu_send_camera_photo);
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(pick).getLastRequestedPermission();
        assertNotNull("no camera prompt", asked);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pick.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        takeInAppPhoto();
        Bitmap portrait = download(bob.await("image", "alice"));
        assertEquals(4 * portrait.getWidth(), 3 * portrait.getHeight()); // turned to portrait

        // A back camera whose sensor is at 0 (a tablet): the picture needs no turn and reaches bob as taken.
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
        menu(R.id.menu_send_camera_photo);
        Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup();
        takeInAppPhoto();
        Bitmap landscape = download(bob.await("image", "alice"));
        assertEquals(3 * landscape.getWidth(), 4 * landscape.getHeight());
        JobRun.waitFor("alice's photos in the stored history", () -> JobRun.storedHistory(alice).stream()
                .filter(i -> i instanceof ChatMessage).count() == 2, 10);
    }

    /** The in-app camera opens, takes a 4:3 landscape picture, and it is confirmed on the preview screen. */
    private static void takeInAppPhoto() throws Exception {
        CameraCaptureActivity capture = Robolectric.buildActivity(CameraCaptureActivity.class, started(CameraCaptureActivity.class)).setup().get();
        ViewGroup layout = capture.findViewById(R.id.cameraCaptureLayout);
        JobRun.waitFor("the camera's preview", () -> layout.getChildAt(0) instanceof CameraSurfaceView, 10); // 75 ms after resuming
        SurfaceView preview = ((CameraSurfaceView) layout.getChildAt(0)).getSurfaceView();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder()); // the system creates the surface: the camera opens
        }
        capture.onPictureTaken(jpeg(40, 30), null); // the camera hands its picture
        confirmPreview();
    }

    /**
     * A photo from the library (the talk page's menu) and one from the camera (the history's camera button, the
     * system camera chosen in the settings) reach bob; the photo bob sends back, tapped in the history, opens the
     * conversation's gallery, which lists it with alice's two; back on the contacts page, its recents row's picture
     * opens it too. alice's photos are in her history of bob and its store.
     */
    @Test
    public void photosFromTalkPage() throws Exception {
        openTalkPage(false);
        Application app = RuntimeEnvironment.getApplication();
        Uri library = Uri.parse("content://media/external/images/media/7");
        byte[] libraryPhoto = jpeg(64, 48);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(library, () -> new ByteArrayInputStream(libraryPhoto));
        menu(R.id.menu_send_library_photo);
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup().get();
        Intent browse = shadowOf(pick).peekNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(library));
        confirmPreview();
        assertEquals(64, download(bob.await("image", "alice")).getWidth());

        // The device's camera app takes the photo (the behaviour setting 'use the system camera').
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppServices.getConfig().useSystemCamera().setValue(true);
        menu(R.id.menu_show_history);
        main.findViewById(R.id.cameraButton).performClick();
        ImagePickActivity camera = Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup().get();
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo to the output (a file of the app's files/camera, under its file provider).
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(new File(app.getFilesDir(), "camera"), output.getLastPathSegment()))) {
            out.write(jpeg(40, 30));
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        JSONObject image = bob.await("image", "alice");
        assertEquals(40, download(image).getWidth());

        // alice's two photos are in her history of bob, kept in its store.
        JobRun.waitFor("alice's photos in the history", () -> imageRows(false).size() == 2, 30);
        JobRun.waitFor("alice's photos in the stored history", () -> JobRun.storedHistory(alice).stream()
                .filter(i -> i instanceof ChatMessage).count() == 2, 10);

        // bob sends the photo back: a tap on it in the history opens the conversation's gallery, which lists it
        // with alice's.
        bob.send(image.put("to", "alice").toString(), "alice");
        JobRun.waitFor("bob's image in the history", () -> !imageRows(true).isEmpty(), 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        list.performItemClick(null, imageRows(true).get(0), imageRows(true).get(0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started(GalleryActivity.class)).setup().get();
        JobRun.waitFor("the gallery's images", () -> (gallery.pager.getAdapter() != null) && (gallery.pager.getAdapter().getCount() == 3), 30);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // to the talk view
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // to the contacts page
        View[] recent = new View[1];
        JobRun.waitFor("bob's image in the recents", () -> (recent[0] = recentImage(main.getWindow().getDecorView())) != null, 30);
        recent[0].findViewById(R.id.picture_parent).performClick();
        GalleryActivity fromRecents = Robolectric.buildActivity(GalleryActivity.class, started(GalleryActivity.class)).setup().get();
        JobRun.waitFor("the gallery's images", () -> (fromRecents.pager.getAdapter() != null) && (fromRecents.pager.getAdapter().getCount() == 3), 30);
    }

    /**
     * A slow link: once a request's answer took over 4 s (alice names bob anew; the list edit is answered 4.5 s
     * late), the session reads its connection as failing, and a library photo reaches bob at the small size.
     */
    @Test
    public void slowLinkSendsSmallPhoto() throws Exception {
        openTalkPage(false);
        server.hold("edit_buddy_list");
        alice.applyContactText(0, "bob", "Bobby");
        JobRun.waitFor("the list edit", () -> server.held() == 1, 10);
        JobRun.idle(4500);
        server.release();
        JobRun.waitFor("the connection measured as failing", () -> alice.getConnectionQuality() == 0, 10);

        Uri library = Uri.parse("content://media/external/images/media/8");
        byte[] photo = jpeg(640, 480);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(library, () -> new ByteArrayInputStream(photo));
        menu(R.id.menu_send_library_photo);
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, started(ImagePickActivity.class)).setup().get();
        shadowOf(pick).receiveResult(shadowOf(pick).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(library));
        confirmPreview();
        assertEquals(320, download(bob.await("image", "alice")).getWidth());
    }

    /** The positions of the history list's rows of received (or sent) images. */
    private List<Integer> imageRows(boolean incoming) {
        ListAdapter rows = ((ListView) main.findViewById(R.id.details_history_list)).getAdapter();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if ((rows.getItem(i) instanceof HistoryItem) && (((HistoryItem) rows.getItem(i)).getMessage() instanceof ChatMessage)
                    && (((HistoryItem) rows.getItem(i)).getMessage().isIncoming() == incoming)) {
                found.add(i);
            }
        }
        return found;
    }

    /** Long-presses the history row and picks the menu item labelled so. */
    private void rowMenu(HistoryItem row, String label) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        int position = position(row);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        pick(label);
    }

    /** The history list's position of the row. */
    private int position(HistoryItem row) {
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                position = i;
            }
        }
        return position;
    }

    /** Picks the item of the open menu dialog that is labelled so. */
    private void pick(String label) throws Exception {
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (shows(item, label)) {
                menu.performItemClick(item, i, i);
                JobRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The seek bar of the history's voice message row, as the list shows it. */
    private SeekBar voiceSeekBar() {
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        return (SeekBar) list.getAdapter().getView(position(voiceRow()), null, list).findViewById(R.id.seek);
    }

    /** alice's voice message, played from the history and paused; its seek bar dragged to 90% and released puts playback there. */
    @Test
    public void historySeekBarSeeks() throws Exception {
        openTalkPage(false);
        menu(R.id.menu_show_history);
        alice.beginMessage(ButtonSource.Screen, alice.getContactList().findUser("bob"), null, null);
        bob.await("message", "alice");
        JobRun.idle(8000);
        alice.endMessage();
        bob.await("end_message", "alice");
        JobRun.waitFor("alice's voice message in the history", () -> voiceRow() != null, 30);
        ListView list = (ListView) main.findViewById(R.id.details_history_list);
        int voice = position(voiceRow());
        list.performItemClick(null, voice, voice); // play
        JobRun.waitFor("the message playing", () -> voiceSeekBar().getProgress() > 0, 30);
        list.performItemClick(null, voice, voice); // pause
        JobRun.idle(300);
        SeekBar bar = voiceSeekBar();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(900);
        drag.onStopTrackingTouch(bar);
        JobRun.idle(300);
        int progress = voiceSeekBar().getProgress();
        assertTrue("seek bar at " + progress, Math.abs(progress - 900) < 50);
    }

    /** The history list's row of a voice message. */
    private HistoryItem voiceRow() {
        ListAdapter rows = ((ListView) main.findViewById(R.id.details_history_list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ((rows.getItem(i) instanceof HistoryItem) && (((HistoryItem) rows.getItem(i)).getMessage() instanceof VoiceHistoryItem)) {
                return (HistoryItem) rows.getItem(i);
            }
        }
        return null;
    }

    /**
     * In the history of bob's talk page, bob's text is copied and deleted through its menu, alice's voice message
     * is shared (the share screen's upload to the share service, then the system's share sheet), and history kept
     * "right away" (the history settings) empties the list.
     */
    @Test
    public void historyItemsCopiedDeletedShared() throws Exception {
        openTalkPage(true);
        menu(R.id.menu_show_history);
        bob.send("{\"command\":\"text_message\",\"message\":\"Copy me\",\"id\":1,\"to\":\"alice\",\"uid\":\"u2\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("bob's text in the history", () -> row("Copy me") != null, 30);
        rowMenu(row("Copy me"), "Copy text message");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rowMenu(row("Copy me"), "Delete message");
        JobRun.waitFor("bob's text deleted", () -> row("Copy me") == null, 30);

        ContactItem contact = alice.getContactList().findUser("bob");
        alice.beginMessage(ButtonSource.Screen, contact, null, null);
        bob.await("message", "alice");
        JobRun.idle(1000);
        alice.endMessage();
        bob.await("end_message", "alice");
        JobRun.waitFor("alice's voice message in the history", () -> voiceRow() != null, 30);
        // The share service's host is reached through this machine's proxy setting (the stand-in's HTTP port).
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
        rowMenu(voiceRow(), "Share message");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started(ShareActivity.class)).setup().get();
        shadowOf(share).clickMenuItem(R.id.menu_share);
        Intent[] sheet = new Intent[1];
        JobRun.waitFor("the share sheet", () -> ((sheet[0] = shadowOf(share).getNextStartedActivity()) != null)
                && Intent.ACTION_CHOOSER.equals(sheet[0].getAction()), 30);
        String link = ((Intent) sheet[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains(server.getNetworkUrl() + "share/"));

        SettingsHistoryActivity settings = Robolectric.buildActivity(SettingsHistoryActivity.class).setup().get();
        JobRun.idle(300);
        ((RecyclerView) settings.findViewById(R.id.recycler)).getChildAt(0).performClick(); // how long history is kept
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // right away
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobRun.waitFor("the history emptied", () -> voiceRow() == null, 30);
    }
}
