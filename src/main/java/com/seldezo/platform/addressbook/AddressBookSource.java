/*
 * Reads the device's contacts provider to supply a roster: the first email-like account name, the
 * merged list of contacts with phone numbers and email addresses, and a contact's photo as a
 * reference-counted drawable. Each public method first calls getStorage and returns null when the
 * lazily created DisplayNameParser is unavailable. Provider failures are swallowed per row or per
 * query, so callers get partial or null results instead of exceptions.
 */
package com.seldezo.platform.addressbook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;
import app.roster.sort.RosterSource;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.DrawableHolder;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.ui.SeldezoBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AddressBookSource implements RosterSource {
    /**
     * Set lazily by getStorage and volatile so other threads see the instance once assigned; it
     * stays null after a failed construction, so the next call tries again.
     */
    private static volatile DisplayNameParser cache;

    @Override
    public String getName() {
        String result = null;
        DisplayNameParser storage = getStorage();
        if (storage != null) {
            Account[] accounts = null;
            try {
                // Any Throwable here leaves accounts null, so the method returns null.
                AccountManager manager = AccountManager.get(SeldezoBase.getInstance());
                accounts = manager.getAccounts();
            } catch (Throwable ignored) {
            }
            if (accounts != null) {
                int n = accounts.length;
                // Accounts are checked in the order AccountManager returns them, and the first
                // name that passes the email check wins; a null name is skipped.
                for (int i = 0; i < n; i++) {
                    Account account = accounts[i];
                    if ((account.name != null) && (Strings.isEmailAddress(account.name))) {
                        result = account.name;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public ItemList getMembers() {
        DisplayNameParser storage = getStorage();
        if (storage == null) {
            return null;
        }

        // While both passes run, the list stays ordered by ContactGroup.nameComparator against the
        // hashed-name key, which lets binarySearch find an existing entry or the insertion point.
        ItemList result = new ObjectList();

        // phones
        Cursor cursor = null;
        try {
            String[] phoneColumns = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            ContentResolver resolver = SeldezoBase.getInstance().getContentResolver();
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    phoneColumns, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                SortComparator comparator = ContactGroup.nameComparator();
                do {
                    // A failing row is dropped by the inner catch without ending the scan; a
                    // failing query is swallowed by the outer catch and the email pass still runs.
                    try {
                        String number = cursor.getString(1);
                        // Numbers rejected by hasSevenDigits are skipped; continue in a do-while
                        // jumps to the moveToNext condition, so the scan still advances.
                        if (!StringUtils.hasSevenDigits(number)) {
                            continue;
                        }
                        String name = cursor.getString(0);
                        if (Strings.isEmpty(name)) {
                            name = number;
                        }
                        // trimQuotes removes one surrounding pair of quote characters and returns
                        // null for names shorter than three characters.
                        name = storage.trimQuotes(name);
                        // Entries are keyed by a hash of the trimmed display name, not by contact
                        // id, so rows from different contacts with the same name merge into one
                        // entry that keeps the first row's id.
                        String key = StringUtils.hashToHex(name);
                        long id = cursor.getLong(3);
                        // The index serves either as the position of an equal entry or, when the
                        // compare check below fails, as the insertion point that keeps the list
                        // ordered.
                        int index = result.binarySearch(comparator, key);
                        if ((index >= 0) && (index < result.size()) && (comparator.compare(result.get(index), key) == 0)) {
                            // The type only decides whether the merged number is flagged as
                            // mobile, by comparing it with TYPE_MOBILE.
                            int type = 0;
                            try {
                                // An unreadable type defaults to 0.
                                type = cursor.getInt(2);
                            } catch (Throwable ignored) {
                            }
                            ((ContactGroup)result.get(index)).setNumber(number, type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        } else {
                            // A new entry starts with this number, no email and the row's contact
                            // id.
                            result.insertAt(new ContactGroup(key, name, number, null, id), index);
                        }
                    } catch (Throwable ignored) {
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // emails
        cursor = null;
        try {
            // The email pass reuses the same list and keys, so an email whose display name matches
            // a phone entry is attached to that entry.
            String[] emailColumns = new String[]{
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID};
            ContentResolver resolver = SeldezoBase.getInstance().getContentResolver();
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    emailColumns, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                SortComparator comparator = ContactGroup.nameComparator();
                do {
                    try {
                        String email = cursor.getString(1);
                        // Addresses rejected by isValidEmail are skipped, and an empty name falls
                        // back to the address itself.
                        if (!StringUtils.isValidEmail(email)) {
                            continue;
                        }
                        String name = cursor.getString(0);
                        if (Strings.isEmpty(name)) {
                            name = email;
                        }
                        name = storage.trimQuotes(name);
                        String key = StringUtils.hashToHex(name);
                        long id = cursor.getLong(2);
                        int index = result.binarySearch(comparator, key);
                        // Example: contact Ann with a phone and an email first gets an entry from
                        // the phone pass, and here her address is only added through addAlias.
                        if ((index >= 0) && (index < result.size()) && (comparator.compare(result.get(index), key) == 0)) {
                            ((ContactGroup)result.get(index)).addAlias(email);
                        } else {
                            result.insertAt(new ContactGroup(key, name, null, email, id), index);
                        }
                    } catch (Throwable ignored) {
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // sort
        result.sort(ContactGroup.collatorComparator());
        return result;
    }

    @Override
    public RefCounted getById(long id) {
        DisplayNameParser storage = getStorage();
        if (storage == null) {
            return null;
        }

        // Holds the first photo source that opens; each later fallback runs only while it is still
        // null.
        InputStream stream;
        RefCounted result = null;
        Bitmap bitmap = null;

        Context context = SeldezoBase.getInstance();
        // First source: the PHOTO blob from the contact's photo directory, read fully into memory.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = null;
        stream = null;
        try {
            cursor = context.getContentResolver().query(photoUri, new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                byte[] blob = cursor.getBlob(0);
                if (blob != null) {
                    stream = new ByteArrayInputStream(blob);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // Second source: the contact's display photo, opened through an asset file descriptor.
        if (stream == null) {
            Context c = SeldezoBase.getInstance();
            Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            try {
                AssetFileDescriptor fd = c.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd != null) {
                    stream = fd.createInputStream();
                }
            } catch (Throwable ignored) {
            }
        }
        // Third source: the photo directory is opened as a stream only if a Data row of the photo
        // MIME type exists for this contact.
        if (stream == null) {
            photoUri = null;
            cursor = null;
            try {
                cursor = SeldezoBase.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + id + " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                }
            } catch (Throwable ignored) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (photoUri != null) {
                try {
                    ContentResolver resolver = SeldezoBase.getInstance().getContentResolver();
                    stream = resolver.openInputStream(photoUri);
                } catch (Throwable ignored) {
                }
            }
        }

        // decodeStream gives null when the bytes are not an image, and the finally block closes
        // the stream either way.
        if (stream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }

        if (bitmap != null) {
            DrawableHolder value = new DrawableHolder(bitmap);
            // The reference is acquired before returning, so the caller owns it;
            // PictureLoaderThread releases it after handing the picture to the memory cache.
            result = new RefCounted(value, "address book picture", 0);
            result.acquire();
        }

        return result;
    }

    /**
     * Unsynchronized, so two threads may each build a parser; the parser holds no state, so either
     * instance behaves the same.
     */
    private static DisplayNameParser getStorage() {
        if (cache == null) {
            DisplayNameParser value = null;
            try {
                value = new DisplayNameParser();
            } catch (Throwable t) {
                AppLog.logError("Error creating address book storage", "entry", "Error creating address book storage", t);
            }
            cache = value;
        }
        return cache;
    }
}
