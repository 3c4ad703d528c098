package com.seldezo.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.seldezo.client.core.ClientLog;

public class FileProviderAlert extends ContentProvider {
	public static final int FLAG_NONE = 0;

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Every URI and mode get the same bundled silent sound. The result is null if that asset
		// cannot be opened.
		ParcelFileDescriptor res = null;
		try {
			AssetFileDescriptor afd = SeldezoBaseApplication.getInstance().getAssets().openFd("snd/silence.wav");
			res = afd.getParcelFileDescriptor();
		}
		catch (Throwable ex) {
			ClientLog.error("Failed to open asset file", ex);
		}
		return res;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		// Same bundled silent sound, keeping the asset's offset and length within the package file.
		AssetFileDescriptor res = null;
		try {
			res = SeldezoBaseApplication.getInstance().getAssets().openFd("snd/silence.wav");
		}
		catch (Throwable ex) {
			ClientLog.error("Failed to open asset file", ex);
		}
		return res;
	}

	@Override
	public String getType(Uri uri) {
		// Provide mime type.
		String res = MimeTypeMap.getSingleton().getMimeTypeFromExtension("wav");
		return res == null ? "application/octet-stream" : res;
	}

	@Override
	public boolean onCreate() {
		// Called at app startup.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;	// We do not return a data cursor.
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;	// We do not support inserting values.
	}

	@Override
	public int update(Uri uri, ContentValues ContentValues, String selection, String[] selectionArgs) {
		return 0;	// We do not support updating values.
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;	// We do not support deleting values.
	}

}
