package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.PowerManagerImpl;

import java.lang.reflect.Field;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubServer;

/**
 * Contacts and channels from the main screen: the recents and favourites of the contacts page; adding dave found by name
 * or in the address book, and finding a channel.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        JobRun.stop(server);
    }

    /** The main screen as the launcher opens it, bound to the service as at start-up. */
    private static MainActivity mainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        return Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
    }

    /** The screen the activity started last (for a result), as Android opens it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list items (adapter rows) of the adapter views under view. */
    private static void rows(View view, java.util.List<Object> out) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                out.add(a.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean lists(View root, Class<?> rowType, String name) {
        java.util.List<Object> found = new java.util.ArrayList<>();
        rows(root, found);
        for (Object row : found) {
            if (rowType.isInstance(row) && ((ContactListItemView) row).contact != null
                    && name.equals(((ContactListItemView) row).contact.getName())) {
                return true;
            }
        }
        return false;
    }

    /** bob's text makes bob a recent conversation of alice's contacts page (its recents tab). */
    @Test
    public void recentsListLastConversation() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        MainActivity main = mainScreen();
        bob.send("{\"command\":\"text_message\",\"message\":\"Hi Alice\",\"id\":1,\"to\":\"alice\",\"uid\":\"r1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        View page = main.findViewById(R.id.Pager);
        JobRun.waitFor("bob in the recents", () -> lists(page, RecentsListItem.class, "bob"), 30);
    }

    /**
     * bob made a favourite (contact menu) is marked, and stays marked when another contact is opened;
     * bob's talk page's actions menu then offers Unfavorite, which takes him off the server's list and the mark.
     */
    @Test
    public void favouriteStaysMarked() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("contacts", () -> alice.getContactList().findUser("bob") != null
                && alice.getContactList().findUser("carol") != null, 30);
        ContactItem bob = alice.getContactList().findUser("bob");
        MainActivity main = mainScreen();
        main.onContactMenu(bob, R.id.details_menu_favorite, null, null);
        JobRun.waitFor("bob marked favourite", () -> bob.isMuted() && server.getList("alice", "favorites").contains("bob"), 30);
        main.onContactMenu(alice.getContactList().findUser("carol"), R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        assertTrue(bob.isMuted());
        main.onContactMenu(bob, R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        main.findViewById(R.id.details_button_actions).performClick();
        main.findViewById(R.id.details_menu_unfavorite).performClick();
        JobRun.waitFor("bob off the favourites", () -> !bob.isMuted() && server.getList("alice", "favorites").isEmpty(), 30);
    }

    /** "dave" typed on the add-user screen is found; his profile's add sends dave alice's request. */
    @Test
    public void userFoundByNameIsAdded() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer dave = new JobRun.Peer(server, "dave");
        MainActivity main = mainScreen();
        main.startAddUser();
        AddUserActivity add = next(main);

        ((TextView) add.findViewById(R.id.add_contact_name)).setText("dave");
        add.findViewById(R.id.add_contact_search).performClick();
        AdapterView<?> results = add.findViewById(R.id.add_contact_search_list);
        JobRun.waitFor("dave found", () -> lists(results, ContactRow.class, "dave"), 30);
        results.performItemClick(null, 0, 0);

        // The found user's profile in its add mode: "add" returns the contact with result 14.
        ProfileActivity profile = next(add);
        profile.findViewById(R.id.profile_done).performClick();
        assertEquals(14, shadowOf(profile).getResultCode());
        shadowOf(add).receiveResult(new Intent(add, ProfileActivity.class), 14, shadowOf(profile).getResultIntent());
        // The add-user screen passes it on; the main screen adds the contact.
        shadowOf(main).receiveResult(new Intent(main, AddUserActivity.class), 14, shadowOf(add).getResultIntent());

        assertEquals("alice", dave.await("contact_request", "alice").optString("username"));
        JobRun.waitFor("dave in alice's contacts", () -> alice.getContactList().findUser("dave") != null, 30);
    }

    /** The phone's address book: one person, Dave D, with dave's number. */
    public static final class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[] {"Dave D", "+1 000 000 0004", 2, 4L});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The add-user screen's import lists the address book's entry with dave's number as dave; its add asks dave. */
    @Test
    public void addressBookNumberMatchedToDave() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer dave = new JobRun.Peer(server, "dave");
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = mainScreen();
        main.startAddUser();
        AddUserActivity add = next(main);
        add.findViewById(R.id.add_contact_import_contacts).performClick();
        ImportUsersActivity imports = next(add);

        AdapterView<?> list = imports.findViewById(R.id.listImportAll);
        int[] at = {-1};
        JobRun.waitFor("Dave D listed as dave", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof AddressBookContactItem && ((AddressBookContactItem) row).getContactGroup() != null
                        && "dave".equals(((AddressBookContactItem) row).getContactGroup().getPrimaryEntry())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 30);
        assertEquals("Dave D", ((AddressBookContactItem) list.getAdapter().getItem(at[0])).getName());
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.invite_btn).performClick(); // "Add"
        assertEquals("alice", dave.await("contact_request", "alice").optString("username"));
        // The wake lock the import took ends with it.
        Field field = PowerManagerImpl.class.getDeclaredField("wakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(PowerManagerImpl.getInstance());
        JobRun.waitFor("the import's wake lock released", () -> !lock.isHeld(), 30);
    }

    /** "Team" searched on the find-channel screen (main screen, add channel, find) is listed. */
    @Test
    public void channelFoundByName() throws Exception {
        JobRun.signIn(server, "dave");
        MainActivity main = mainScreen();
        // The search host the app names is reached through this machine's proxy setting: the stand-in server.
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
        main.addChannel();
        AddChannelActivity addChannel = next(main);
        addChannel.findViewById(R.id.add_channel_find).performClick();
        FindChannelActivity find = next(addChannel);

        ((TextView) find.findViewById(R.id.find_channel_name)).setText("Team");
        find.findViewById(R.id.find_channel_search).performClick();
        AdapterView<?> results = find.findViewById(R.id.find_channel_list);
        JobRun.waitFor("Team found", () -> lists(results, ContactRow.class, "Team"), 30);
    }
}
