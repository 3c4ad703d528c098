package app.history;

import app.collections.ByteStream;
import app.collections.FileStore;
import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.util.BufferPool;
import com.seldezo.platform.DirectoryStorage;
import com.seldezo.platform.FileStream;

import java.util.HashMap;
import java.util.Map;

/** Cache of images attached to messages */
public class MediaCache {

	public MediaCache(String folderPath) {
		this.directory = folderPath;
	}

	private final String directory;
	private FileStore cache;

	/** Deletes all cached files with recognized names */
	public void pruneEntries() {
		// A null cache means createCache failed or was never called. Every method then does
		// nothing.
		FileStore cache = this.cache;
		if (cache == null) {
			return;
		}
		String[] names = cache.listFiles();
		if (names == null) {
			return;
		}
		for (String n : names) {
			// Only names that fit the cache pattern are removed. Other files in the folder stay.
			if (isValidName(n)) {
				cache.exists(n);
			}
		}
	}
	
	public void createCache() {
		FileStream.createFolder(directory);
		cache = new DirectoryStorage();
		// "images" is appended directly, so the folder path must end with a separator.
		cache.delete(directory + "images");
		if (!cache.create()) {
			// On failure the cache stays null: reads return false and writes return null.
			cache = null;
		}
	}
	
	/**
	 * Works without an instance and opens and commits the store itself.
	 */
	public static void purgeDirectory(String folderPath) {
		FileStore dir = new DirectoryStorage();
		dir.delete(folderPath + "images");
		dir.open();
		String[] list = dir.listFiles();
		if (list != null)
			for (String s : list)
				if (isValidName(s))
					dir.exists(s);
		dir.commit();
		dir.close();
	}

	/** Deletes both cached files of a message */
	public void deleteEntries(ChatMessage entry) {
		FileStore cache = this.cache;
		if (cache == null) {
			return;
		}
		
		cache.exists(buildFileName(entry, true));
		cache.exists(buildFileName(entry, false));
	}

	/** Loads a cached file into memory and hands it to the receiver */
	public boolean readEntry(ChatMessage entry, boolean high, Callback receiver) {
		FileStore cache = this.cache;
		if (cache == null)
			return false;

		String filePath = BufferPool.joinPath(cache.getRoot(), buildFileName(entry, high));
		// Mode 0 opens for reading
		ByteStream file = new FileStream(filePath, 0);
		if (file.isOpen()) {
			int n = file.length();
			// An empty file counts as a miss.
			if (n > 0) {
				byte[] buf = BufferPool.allocate(n);
				int read = file.read(buf, 0, buf.length);
				file.close();
				// A short read is also a miss, and the buffer is not passed on.
				if (read == n) {
					receiver.sendData(entry.id, buf, high, filePath);
					return true;
				}
			} else {
				file.close();
			}
		}

		return false;
	}

	/** Writes the given data to the cache, and returns the written paths */
	public Map writeEntries(ChatMessage entry, byte[] lowData, byte[] highData) {
		// Returns null when there is no cache, no entry, or no data. Otherwise it maps each
		// written path to its resolution flag, and the map can be empty.
		if ((cache == null) || (entry == null) || (lowData == null && highData == null)) {
			return null;
		}
		
		HashMap files = new HashMap<>();
		
		if (highData != null) {
			String highFileName = writeFile(entry, highData, true);
			if (highFileName != null) {
				files.put(highFileName, new FlagHolder(true));
			}
		}
		
		if (lowData != null) {
			String lowFileName = writeFile(entry, lowData, false);
			if (lowFileName != null) {
				files.put(lowFileName, new FlagHolder(false));
			}
		}
		
		return files;
	}

	/** Writes a file to the cache, and returns path to file */
	@SuppressWarnings("resource")
	private String writeFile(ChatMessage entry, byte[] contents, boolean high) {
		String filePath = BufferPool.joinPath(cache.getRoot(), buildFileName(entry, high));
		boolean written = true;
		// Mode 1 opens for writing
		ByteStream file = new FileStream(filePath, 1);
		if (!file.isOpen()) {
			return null;
		}
		file.seekTo(0L);
		int n = file.write(contents);
		if (contents.length == n) {
			file.flush();
		} else {
			written = false;
		}
		file.close();
		// A partial write deletes the file, so no truncated image stays in the cache.
		if (!written) {
			FileStream.deleteFile(filePath);
			return null;
		}
		
		return filePath;
	}
	
	/** @return File name of a cached file: zero-padded timestamp, message id and resolution flag */
	private static String buildFileName(ChatMessage entry, boolean high) {
		// Timestamp 12345 at high resolution gives "0000012345-<id>-1". Longer timestamps are not
		// padded.
		StringBuilder fileName = new StringBuilder();
		String timestamp = Long.toString(entry.timestamp);
		if (timestamp.length() < 10) {
			for (int i = 0; i < 10 - timestamp.length(); i++) {
				fileName.append("0");
			}
		}
		return fileName.append(timestamp).append("-").append(entry.id).append(high ? "-1" : "-0").toString();
	}
	
	/**
	 * Tests if file names under cache are in the supported format
	 * 
	 * @param name
	 *            File name to test
	 * 
	 * @return True if the name format is supported
	 */
	private static boolean isValidName(String name) {
		// Accepts at least 10 hex characters, '-', 32 hex characters, '-', then '0' or '1'. A name
		// from buildFileName passes only when the id is 32 hex characters.
		if (name == null) {
			return false;
		}

		int i = name.indexOf('-');
		if (i < 10) {
			return false;
		}

		// Exactly 32 characters must sit between the first '-' and the trailing two-character
		// suffix.
		int n = name.length() - 1 - i - 2;
		if (n != 32) {
			return false;
		}

		if (!StringUtils.isHexRange(name, 0, i)) {
			return false;
		}

		if (!StringUtils.isHexRange(name, i + 1, 32)) {
			return false;
		}

		i += 32;
		if (name.charAt(i + 1) != '-') {
			return false;
		}
		i += 2;
		char u = name.charAt(i);
		if (u == '0' || u == '1')
			return true;

		return false;
	}
}
