package com.seldezo.platform

import android.content.Context
import android.os.Build
import android.os.Environment
import com.seldezo.client.core.EndpointResolver
import java.io.File

class StoragePathResolver(private val appName: String, private val context: Context) : EndpointResolver {

	override fun getBaseUrl(): String {
		return getAppSpecificPath("") ?: ""
	}

	override fun getSharedStoragePath(subFile: String): String? {
		return resolvePath(false, subFile)
	}

	override fun getAppSpecificPath(subFile: String): String? {
		return resolvePath(true, subFile)
	}

	override fun resolveUrl(subDir: String): String? {
		// Returns null instead of throwing if filesDir cannot be read.
		return try {
			File(context.filesDir, subDir).absolutePath
		} catch (ignored: Throwable) {
			null
		}
	}

	// On API 28+ the app-specific external directory is used when requested;
	// otherwise a folder named after the app in the shared external storage.
	private fun resolvePath(preferAppSpecificDir: Boolean, path: String): String? {
		var dir: File
		try {
			// Only the preferAppSpecificDir variant on API 28+ resolves under the app-specific external
			// directory. Every other call resolves under appName in shared external storage.
			val useAppSpecificDir = preferAppSpecificDir && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
			dir = (if (useAppSpecificDir) context.getExternalFilesDir(null) else Environment.getExternalStorageDirectory()) ?: return null
			if (!useAppSpecificDir) {
				dir = File(dir, appName)
			}

			if (path.isNotEmpty()) {
				dir = File(dir, path)
			}
		} catch (ignored: Throwable) {
			return null
		}

		// A trailing slash is added only when the path already exists as a directory. For example,
		// an existing ".../files/logs" becomes ".../files/logs/", while a missing folder is
		// returned without the slash.
		var resultPath = dir.absolutePath
		if (dir.isDirectory && !resultPath.endsWith("/")) {
			resultPath += "/"
		}

		return resultPath
	}
}
