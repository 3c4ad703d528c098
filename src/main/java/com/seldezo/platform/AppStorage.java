/*
 * Persists app state in two places. Small values go to one Android SharedPreferences file, and
 * byte blobs go to files in the app's files directory, keyed by file name. Preference writes build
 * an editor under the instance lock and hand it to commitEditor, which calls apply(). File writes
 * go through writeFileAtomically, which fills a temporary file and renames it onto the target.
 * Reads swallow errors and return defaults such as "", null, 0 or false. The trailing methods map
 * the PreferenceStore interface names onto these same operations.
 */
package com.seldezo.platform;

import android.content.SharedPreferences;

import app.util.BufferPool;
import app.collections.PreferenceStore;

import com.seldezo.client.core.Logger;
import com.seldezo.ui.SeldezoBase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;

public class AppStorage implements PreferenceStore
{
	/**
	 * The file name is chosen once, when the class loads. A later change in
	 * AppVersion.isAppReady() does not switch files.
	 */
	private static final String prefsName = AppVersion.isAppReady() ? "ptt_preferences" : "preferences";
	private static final AppStorage instance = new AppStorage();

	public static AppStorage getInstance()
	{
		return instance;
	}

	@Override
	public boolean putString(String key, String value)
	{
		// An empty key returns false before any editor is created. The other put methods follow
		// the same rule.
		if (Strings.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor;
		synchronized (this)
		{
			editor = SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).edit();
			// A null value is stored as "", so getRawString later returns "" rather than null for
			// it.
			editor.putString(key, ((value == null) ? "" : value));
		}
		// The commit runs outside the lock. True means apply() returned without throwing, not that
		// the data reached disk.
		return commitEditor(editor, key);
	}

	@Override
	public boolean contains(String key)
	{
		if (Strings.isEmpty(key))
		{
			return false;
		}
		return SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).contains(key);
	}

	@Override
	public String getFilePath(String key)
	{
		if (!Strings.isEmpty(key))
		{
			File filesDir = SeldezoBase.getInstance().getFilesDir();
			if (filesDir != null)
			{
				String dir = filesDir.getAbsolutePath();
				// Joins the files directory path and the key with BufferPool.combinePath. It does
				// not check that the file exists.
				return BufferPool.combinePath(dir, key);
			}
		}
		return "";
	}

	@Override
	public boolean fileExists(String key)
	{
		try
		{
			File dir = SeldezoBase.getInstance().getFilesDir();
			if (dir != null)
			{
				return new File(dir, key).exists();
			}
		}
		catch (Throwable ignored)
		{
		}
		return false;
	}

	@Override
	public String[] listFiles(final String fileName)
	{
		String[] files = null;
		try
		{
			File dir = SeldezoBase.getInstance().getFilesDir();
			if (dir != null)
			{
				FilenameFilter filter = new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						// A null or empty prefix matches every entry, and otherwise a name must
						// start with it. For example, "rec" matches "rec1.bin" but not "old_rec".
						// Only regular files pass, so subdirectories are left out.
						if ((fileName == null) || (fileName.length() == 0) || name.startsWith(fileName))
						{
							try
							{
								return new File(dir, name).isFile();
							}
							catch (Throwable ignored)
							{
							}
						}
						return false;
					}
				};
				files = dir.list(filter);
			}
		}
		catch (Throwable ignored)
		{
		}
		// The result is null when the directory is missing or listing fails. Callers must tell
		// this apart from an empty array.
		return files;
	}

	@Override
	public byte[] getBytes(String key)
	{
		byte[] res = null;
		try
		{
			File dir = SeldezoBase.getInstance().getFilesDir();
			if (dir == null)
			{
				return null;
			}
			try (RandomAccessFile file = new RandomAccessFile(new File(dir, key), "r"))
			{
				// The file length is cast to int. An empty file leaves res null, the same as a
				// missing file.
				int n = (int)file.length();
				if (n > 0)
				{
					byte[] buf = BufferPool.allocate(n);
					int c = file.read(buf, 0, n);
					// A short read discards the buffer, so a partly read file is never returned.
					if (n == c)
					{
						res = buf;
					}
				}
			}
		}
		catch (Throwable ignored)
		{
			res = null;
		}

		return res;
	}

	@Override
	public String getRawString(String key)
	{
		if (!Strings.isEmpty(key))
		{
			try
			{
				return SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).getString(key, "");
			}
			catch (Throwable ignored)
			{
			}
		}
		return "";
	}

	@Override
	public void remove(String key)
	{
		if (Strings.isEmpty(key))
		{
			return;
		}
		SharedPreferences.Editor editor;
		synchronized (this)
		{
			editor = SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).edit();
			editor.remove(key);
		}
		commitEditor(editor, key);
	}

	/**
	 * Every preference writer goes through here. apply() queues the change and does not wait for
	 * the disk. A throw is logged with the key and returns false.
	 */
	private boolean commitEditor(SharedPreferences.Editor editor, String key)
	{
		if (editor != null)
		{
			try
			{
				editor.apply();
				return true;
			}
			catch (Throwable ex)
			{
				Logger.logError("Failed to save value of " + key, ex);
			}
		}
		return false;
	}

	@Override
	public boolean putInt(String key, int value)
	{
		if (Strings.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor;
		synchronized (this)
		{
			editor = SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).edit();
			editor.putInt(key, value);
		}
		return commitEditor(editor, key);
	}

	public boolean putBoolean(String key, boolean value)
	{
		if (Strings.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor;
		synchronized (this)
		{
			editor = SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).edit();
			editor.putBoolean(key, value);
		}
		return commitEditor(editor, key);
	}

	@Override
	public int getInt(String key, int def)
	{
		if (Strings.isEmpty(key))
		{
			return def;
		}
		try
		{
			return SeldezoBase.getInstance().getSharedPreferences(prefsName, 0).getInt(key, def);
		}
		catch (Throwable ex)
		{
			return def;
		}
	}

	@Override
	public long getFileSize(String key)
	{
		if (Strings.isEmpty(key))
		{
			return 0;
		}
		// "." and ".." would name the directory itself or its parent, so they report size 0.
		if (Strings.isEmpty(key) ||
			key.equals(".") ||
			key.equals(".."))
		{
			return 0;
		}
		File dir = SeldezoBase.getInstance().getFilesDir();
		if (dir == null)
		{
			return 0;
		}
		try
		{
			// File.length() gives 0 for a missing file, so a missing file and an empty file look
			// the same.
			return new File(dir, key).length();
		}
		catch (Throwable ignored)
		{
		}
		return 0;
	}

	@Override
	public boolean putBytes(String key, byte[] value)
	{
		return writeFileAtomically(key, value, null);
	}

	@Override
	public boolean putChunks(String key, byte[][] value)
	{
		return writeFileAtomically(key, null, value);
	}

	/**
	 * Synchronized because every call writes the same temporary file named "tmp". Without the
	 * lock, concurrent writers would mix their data in it. When data is non-null it wins and
	 * dataChunks is ignored. Null or empty chunks are skipped, and chunks are written in array
	 * order.
	 */
	private synchronized boolean writeFileAtomically(String fileName, byte[] data, byte[][] dataChunks)
	{
		File dir = SeldezoBase.getInstance().getFilesDir();
		if (dir != null)
		{
			// Save file atomically
			File tmpFile = new File(dir, "tmp");
			boolean writeOk = true;
			RandomAccessFile file = null;
			try
			{
				file = new RandomAccessFile(tmpFile, "rw");
				// Truncates anything left in the temporary file by an earlier write before new
				// data goes in.
				file.setLength(0);
				if (data != null)
				{
					if (data.length > 0)
					{
						file.write(data);
					}
				}
				else if (dataChunks != null)
				{
					for (byte[] d : dataChunks)
					{
						if ((d != null) && (d.length > 0))
						{
							file.write(d);
						}
					}
				}
			}
			catch (Throwable ignored)
			{
				writeOk = false;
			}
			finally
			{
				if (file != null)
				{
					try
					{
						file.close();
					}
					catch (Throwable ignored)
					{
					}
				}
			}
			try
			{

				if (writeOk)
				{
					// Only a fully written temporary file is renamed onto the target name. The
					// result of renameTo becomes the method's result.
					return tmpFile.renameTo(new File(dir, fileName));
				}
				else
				{
					// After a failed write the temporary file is deleted, the target is left as it
					// was, and the method falls through to return false.
					tmpFile.delete();
				}
			}
			catch (Throwable ignored)
			{
			}
		}
		return false;
	}

	@Override
	public boolean deleteFile(String key)
	{
		try
		{
			File dir = SeldezoBase.getInstance().getFilesDir();
			if (dir != null)
			{
				return new File(dir, key).delete();
			}
		}
		catch (Throwable ignored)
		{
		}
		return false;
	}

	@Override
	public boolean renameFile(String key, String value)
	{
		if (!Strings.isEmpty(key))
		{
			File dir = SeldezoBase.getInstance().getFilesDir();
			if (dir != null)
			{
				try
				{
					// Both names resolve inside the files directory. Only the source key is
					// checked for emptiness.
					return new File(dir, key).renameTo(new File(dir, value));
				}
				catch (Throwable ignored)
				{
				}
			}
		}
		return false;
	}

	// The interface's names for the same lookups.

	@Override
	public boolean containsKey(String id)
	{
		return contains(id);
	}

	@Override
	public boolean hasValue(String id)
	{
		return fileExists(id);
	}

	@Override
	public String[] getStringArray(String id)
	{
		return listFiles(id);
	}

	@Override
	public long getLong(String id)
	{
		return getFileSize(id);
	}

	@Override
	public int getInt2(String id, int defaultValue)
	{
		return getInt(id, defaultValue);
	}

	/** The stored text of a preference, or null when none is stored. */
	@Override
	public String getString(String id)
	{
		// contains() runs first, so a missing key yields null while a stored empty string yields
		// "".
		return contains(id) ? getRawString(id) : null;
	}

	@Override
	public boolean isEmptyValue(String id)
	{
		// Missing values and stored empty strings both count as empty.
		return Strings.isEmpty(getRawString(id));
	}

	/** Stores text under a key (settings and news state are written this way). */
	@Override
	public boolean renameKey(String source, String target)
	{
		return putString(source, target);
	}
}
