/*
 * Implements a FileStore over one directory on the device file system. The path comes from
 * delete(cacheDir), which stores it as rootPath. open or create then resolve rootDir from that
 * path, and listFiles uses rootDir, while the per-file methods build their paths from rootPath
 * directly. getTotalSize measures the tree through getDirectorySize, which rounds each file up to
 * the file system block size found through StatFs.
 */
package com.seldezo.platform;

import android.os.Build;
import android.os.StatFs;

import app.collections.FileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class DirectoryStorage implements FileStore {
	@Override
	public boolean open() {
		// Cleared first, so a failed open leaves the store without a directory and listFiles then
		// returns null.
		rootDir = null;
		if (rootPath != null) {
			File dir = new File(rootPath);
			if (dir.exists() && dir.isDirectory()) {
				rootDir = dir;
			}
		}
		return rootDir != null;
	}

	@Override
	public boolean create() {
		rootDir = null;
		if (rootPath != null) {
			File dir = new File(rootPath);
			// The mkdirs result is not checked; the existence test below decides, so a directory
			// that was already there also counts as created.
			dir.mkdirs();
			if (dir.exists() && dir.isDirectory()) {
				rootDir = dir;
			}
		}
		return rootDir != null;
	}

	@Override
	public long getTotalSize() {
		if (Strings.isEmpty(rootPath)) return 0;
		long size = 0;
		File dir = new File(rootPath);
		if (dir.isDirectory()) {
			// The directory's own length is added only when its contents measure more than zero,
			// so an empty or unreadable directory reports 0.
			size = getDirectorySize(dir, 0);
			if (size > 0)
				size += dir.length();
		}
		return size;
	}

	@Override
	public void close() {
		rootDir = null;
	}

	@Override
	public boolean exists(String fileName) {
		if (Strings.isEmpty(rootPath) || Strings.isEmpty(fileName)
				|| fileName.equals(".") || fileName.equals("..")) {
			return false;
		}
		try {
			File file = new File(rootPath, fileName);
			return file.delete();
		} catch (Throwable ex) {
			return false;
		}
	}

	@Override
	public long getSize(String fileName) {
		// Rejects . and .. so the size of the root or its parent is never reported; a missing file
		// gives 0 through File.length.
		if (Strings.isEmpty(rootPath) || Strings.isEmpty(fileName)
				|| fileName.equals(".") || fileName.equals("..")) {
			return 0;
		}
		try {
			File file = new File(rootPath, fileName);
			return file != null ? file.length() : 0;
		} catch (Throwable ex) {
			return 0;
		}
	}

	@Override
	public boolean writeBytes(String fileName, byte[] data) {
		if (Strings.isEmpty(rootPath) || Strings.isEmpty(fileName)) {
			return false;
		}
		FileOutputStream file = null;
		try {
			File fileObj = new File(rootPath, fileName);
			// Opened without append, so an existing file is truncated; null or empty data leaves
			// an empty file.
			file = new FileOutputStream(fileObj, false);
			if (data != null && data.length > 0) {
				file.write(data);
			}
			// Closing inside the try makes a failed close return false too.
			file.close();
			return true;
		} catch (Throwable ex) {
			if (file != null) {
				try {
					file.close();
				} catch (Throwable ignored) {
				}
			}
			exists(fileName);
			return false;
		}
	}

	@Override
	public boolean writeChunks(String fileName, byte[][] data) {
		if (Strings.isEmpty(rootPath) || Strings.isEmpty(fileName)) {
			return false;
		}
		FileOutputStream file = null;
		try {
			File fileObj = new File(rootPath, fileName);
			file = new FileOutputStream(fileObj, false);
			if (data != null) {
				// Chunks are written back to back in array order; a null chunk throws and the
				// method returns false.
				for (byte[] b : data) {
					file.write(b);
				}
			}
			file.close();
			return true;
		} catch (Throwable ex) {
			if (file != null) {
				try {
					file.close();
				} catch (Throwable ignored) {
				}
			}
			exists(fileName);
			return false;
		}
	}

	@Override
	public boolean copyFile(String oldName, String newName) {
		// Names that are equal apart from case are refused before the file system is touched.
		if (Strings.isEmpty(rootPath) || Strings.isEmpty(newName) || oldName.equalsIgnoreCase(newName)) {
			return false;
		}
		try {
			File oldFile = new File(rootPath, oldName);
			File newFile = new File(rootPath, newName);
			return oldFile.renameTo(newFile);
		} catch (Throwable ex) {
			return false;
		}
	}

	@Override
	public String[] listFiles() {
		File dir = rootDir;
		return dir != null ? dir.list() : null;
	}

	@Override
	public void commit() {
		File dir = rootDir;
		if (dir != null) {
			try {
				dir.delete();
			} catch (Throwable ex) {
			}
		}
	}

	@Override
	public void delete(String cacheDir) {
		rootPath = cacheDir;
	}

	@Override
	public String getRoot() {
		return rootPath;
	}

	/**
	 * A knownBlockSize below 1 means the block size is looked up here. Recursive calls pass the found
	 * size down, so StatFs is queried once per top-level call. Files round up to whole blocks:
	 * 5000 bytes with 4096-byte blocks counts as 8192.
	 */
	public static long getDirectorySize(File dir, long knownBlockSize) {
		File[] files = dir.listFiles();
		if (files == null || files.length <= 0) {
			return 0;
		}
		long blockSize = knownBlockSize;
		if (blockSize < 1) {
			try {
				StatFs stat = new StatFs(dir.getAbsolutePath());
				// The reflective lookup of getBlockSizeLong runs at most once per process, and
				// only on SDK levels that have the method; elsewhere blockSizeMethod stays null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !blockSizeChecked) {
					try {
						blockSizeMethod = StatFs.class.getMethod("getBlockSizeLong");
					} catch (Throwable th) {
					}
					blockSizeChecked = true;
				}
				if (blockSizeMethod != null) {
					try {
						blockSize = (Long) blockSizeMethod.invoke(stat);
					} catch (Throwable th) {
						blockSize = 0;
					}
				}
				if (blockSize < 1) {
					try {
						blockSize = stat.getBlockSize();
					} catch (Throwable th) {
					}
				}
			} catch (Throwable th) {
				blockSize = 0;
			}
			// A floor of 1 keeps the rounding below from dividing by zero; files then count at
			// their exact length.
			if (blockSize < 1) {
				blockSize = 1;
			}
		}
		long result = 0;
		for (File f : files) {
			long c = 0;
			if (f.isDirectory()) {
				// A subdirectory contributes its own length unrounded plus its rounded contents.
				c += f.length();
				c += getDirectorySize(f, blockSize);
			} else {
				c += ((f.length() + blockSize - 1) / blockSize) * blockSize;
			}
			result += c;
		}
		return result;
	}

	// -------------------------------------------------------------------------------------------
	// Private members
	// -------------------------------------------------------------------------------------------

	private static boolean blockSizeChecked;
	private static Method blockSizeMethod;

	private String rootPath;
	private File rootDir;
}
