package com.seldezo.platform.packages

import android.content.pm.PackageManager
import com.seldezo.platform.AppServices
import java.net.URLConnection
import java.security.MessageDigest

/**
 * The installed app as a Google API sees it: the package name and the SHA-1 of its signing
 * certificate, sent with requests made with an Android-restricted API key.
 */
class AppPackage(private val packageName: String) {
	fun getPackageName(): String = packageName

	/** The signing certificate's SHA-1 as upper-case hex without separators, or null. */
	@Suppress("DEPRECATION")
	fun getCertificateSha1(): String? {
		return try {
			val info = AppServices.appContext.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
			val signature = info.signatures?.firstOrNull() ?: return null
			val digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
			val sb = StringBuilder(digest.size * 2)
			for (b in digest) {
				sb.append(String.format("%02X", b.toInt() and 0xff))
			}
			sb.toString()
		} catch (e: Exception) {
			null
		}
	}

	/** Adds the X-Android-Package and X-Android-Cert headers to a request. */
	fun applyHeaders(connection: URLConnection) {
		connection.setRequestProperty("X-Android-Package", packageName)
		getCertificateSha1()?.let { connection.setRequestProperty("X-Android-Cert", it) }
	}
}
