/*
 * Background task that builds a problem report and posts it as a form-encoded HTTP body. Unless
 * brief is set, execute first gathers diagnostic text into a list of chunks: the user's message,
 * license and host, app version, device and OS, memory, storage, audio, time, connection, one
 * thread's stack and a config dump. In both modes it then appends the lines of the log snapshot
 * chosen by logId. The chunks are URL-encoded into the body and sent to the current
 * customization's URL, with ReportCallback as listener. When onSaved is non-null, the same chunks
 * are also written as UTF-8 to an app-specific file.
 */
package com.seldezo.client.core

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.StatFs
import android.os.SystemClock
import app.collections.BackgroundTask
import app.collections.StringHelper
import app.contacts.ContactItem
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppVersion
import com.seldezo.platform.FileStream
import com.seldezo.platform.HttpClient
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.NetworkStateMonitor
import com.seldezo.platform.ObjectList
import com.seldezo.platform.OverlayPermissions
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.SystemInformation
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.isBatteryOptimizationIgnored
import com.seldezo.ui.ViewHelper
import com.seldezo.ui.SeldezoBase
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FeedbackReportTask
/**
 * brief skips every diagnostic section, so only the log lines are sent. A non-null onSaved also
 * makes the task save the report to a file.
 */
constructor(val client: ClientSession, private val message: String?, private val brief: Boolean, private val logId: Long, val onSaved: Runnable?, val onDone: Runnable?) : BackgroundTask("Submit feedback")
{
	override fun execute()
	{
		// Each entry is a text chunk, mostly newline-terminated. The same list feeds both the
		// encoded body and the saved file.
		val logs = ArrayList<String>()
		if (!brief)
		{
			// Aborts the whole task with NullPointerException when the power manager instance is
			// missing, because the thread count line reads it.
			if (PowerManagerImpl.instance == null)
			{
				throw NullPointerException()
			}

			message?.let {
				// The message is whitespace-collapsed and goes first. A null message adds nothing.
				logs += StringHelper.collapseWhitespace(it, true) + "\n"
			} ?: Unit

			val token = NetworkConfig.getToken()
			// License and host lines appear only when a non-empty token exists.
			if (!token.isNullOrEmpty())
			{
				logs += "----------------------\n"
				logs += "Licensee: $token \n"

				// Host shows the server URL when one is set, otherwise the current customization's
				// label, and Unknown host when both are empty.
				logs += "Host: ${
				client.currentCustomization.label.let {
					if (!MediaUtils.isEmpty(it))
					{
						it
					} else
					{
						"Unknown host"
					}
				}.let {
					if (!MediaUtils.isEmpty(NetworkConfig.getServerUrl()))
					{
						NetworkConfig.getServerUrl()

					} else
					{
						it
					}
				}
				}\n"
			}

			logs += "----------------------\n"

			val session = SeldezoBase.getInstance().client
			val context = SeldezoBase.getInstance().applicationContext

			val defaultCustomization = session.defaultCustomization
			val currentCustomization = session.currentCustomization
			var version = defaultCustomization.caption + " " + AppVersion.versionName

			var network = currentCustomization.label
			// Falls back to the default customization's label. For example, caption App, version
			// 1.2 and label Office give "App 1.2 / Office".
			if (MediaUtils.isEmpty(network))
			{
				network = defaultCustomization.label
			}
			if (!MediaUtils.isEmpty(network))
			{
				version = "$version / $network"
			}
			logs += version + "\n"

			var cpuAbi = "Unknown CPU"
			try
			{
				// Read by reflection, so a missing field or any failure keeps the Unknown CPU
				// text.
				cpuAbi = Build::class.java.getField("CPU_ABI").get(null) as String
			} catch (ex: Exception)
			{
			}

			var codename = "Unknown"
			try
			{
				codename = Build.VERSION::class.java.getField("CODENAME").get(null) as String
			} catch (ex: Exception)
			{
			}

			var deviceDescription = SystemInformation.getDeviceDescription()

			logs += deviceDescription + "\n"
			logs += cpuAbi + "\n"
			logs += "Threads: ${PowerManagerImpl.instance.threadCount}\n"
			logs += "${SeldezoBase.getInstance().packageName}\n"
			var preview = false
			try
			{
				// A PREVIEW_SDK_INT above zero marks a developer preview. Any failure leaves
				// preview false.
				preview = Build.VERSION::class.java.getField("PREVIEW_SDK_INT").getInt(null) > 0
			} catch (t: Throwable)
			{
			}

			logs += "${Build.VERSION.RELEASE} (API${Build.VERSION.SDK_INT}, $codename${if (preview) " developer preview" else ""})\n"

			logs += "GMS app ${SystemInformation.getGooglePlayServicesVersion()}\n"
			logs += "GMS lib ${ViewHelper.getPlayServicesVersion()}\n"

			with(SeldezoBase.getInstance().displayMetrics) {
				logs += "${widthPixels}x${heightPixels}\n"
			}
			logs += "Draw overlay enabled: ${OverlayPermissions.canDrawOverlay(context)}\n"
			logs += "Battery optimization disabled: ${isBatteryOptimizationIgnored(context)}\n"
			try
			{
				val runtime = Runtime.getRuntime()
				val maxMemory = runtime.maxMemory()
				val freeMemory = runtime.freeMemory()
				val totalMemory = runtime.totalMemory()

				// Load is (max - free) * 100 / max in whole percent. For example, max 512 MB and
				// free 128 MB give 384 * 100 / 512 = 75%. A failure, such as a zero max, becomes
				// the error line.
				logs += "RAM load: ${((maxMemory - freeMemory) * 100L) / maxMemory}%\n"
				// Sizes are whole mebibytes: bytes divided by 1024 twice.
				logs += "RAM (free/total/max): ${freeMemory / 1024L / 1024L}/${totalMemory / 1024L / 1024L}/${maxMemory / 1024L / 1024L}\n"
			} catch (ex: Throwable)
			{
				logs += "RAM: Error collecting data\n"
			}
			try
			{
				// A null provider or base URL gives the No storage line. For example, blocks of
				// 4096 bytes times 262144 blocks report 1024 for the total.
				Singletons.getStorageProvider()?.getBaseUrl()?.let {
					val path = it
					logs += "Storage path: $path\n"
					val stat = StatFs(path);
					val blockSize = stat.getBlockSize().toLong();
					val totalSpace = blockSize * stat.getBlockCount();
					val freeSpace = blockSize * stat.getAvailableBlocks()
					logs += "Storage (free/total): ${freeSpace / 1024L / 1024L}/${totalSpace / 1024L / 1024L}\n"
				} ?: run {
					logs += "Storage: No storage\n"
				}
			} catch (t: Throwable)
			{
				logs += "Storage: Error collecting data\n"
			}

			// The Bluetooth, audio and volume lines appear only when the roster exists. Its
			// timeout value is passed as the stream type for the first volume line.
			val audioDriver = Singletons.getRoster()
			if (audioDriver != null)
			{
				logs += "Bluetooth: " + (if (audioDriver.isReady) "available\n" else "not available\n")
				logs += "Audio: ${audioDriver.session}\n"
				val audioManager = SeldezoBase.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
				if (audioManager != null)
				{
					// Any failure while reading volumes adds the exception class and message in
					// place of the remaining lines.
					try
					{
						logs += "Volumes\n"
						logs += "Seldezo: ${audioManager.getStreamVolume(audioDriver.timeout)}/${audioManager.getStreamMaxVolume(audioDriver.timeout)}\n"
						logs += "Music: ${audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}\n"
						logs += "Voice call: ${audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)}\n"
						logs += "Notification: ${audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)}\n"
						logs += "Ring: ${audioManager.getStreamVolume(AudioManager.STREAM_RING)}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)}\n"
					} catch (t: Throwable)
					{
						logs += "Exception: ${t.javaClass.name} (${t.message})\n"
					}
				}
			}
			logs += "Mic: ${SystemInformation.isKindleFireRestricted()}\n"
			logs += "Tel: ${SystemInformation.hasTelephony()}\n"
			logs += "Bluetooth LE: ${SystemInformation.hasBluetoothLe()}\n"
			logs += "Battery: ${SystemInformation.getBatteryStatus()}\n"
			logs += "Time correction: ${TimeUtils.getTimeCorrection()} ms\n"
			logs += "Time zone: ${TimeZone.getDefault().displayName}\n"
			logs += "DST: ${TimeZone.getDefault().inDaylightTime(Date())}\n"
			logs += "System time: ${System.currentTimeMillis()}\n"
			logs += "Elapsed realtime: ${SystemClock.elapsedRealtime()} ms\n"
			logs += "Connection: ${NetworkStateMonitor.getInstance().getConnectionName()}\n"
			logs += "In call: ${com.seldezo.ui.Svc.isInCall()}\n"
			logs += "Silent: ${session.isRingerSilent}\n"
			logs += "Effective status: ${ContactItem.statusName(session.connectionState)}\n"
			try
			{
				// Minutes since the app's start time, printed with no decimals. For example,
				// 200000 ms gives 3.33, printed as "3 minutes".
				logs += "Run time: ${String.format(Locale.US, "%.0f minutes\n", (SystemClock.elapsedRealtime() - SeldezoBase.getInstance().startTime) / 60000.0f)}"
			} catch (ex: Throwable)
			{
			}
			// activeCount is only an estimate, so the count returned by enumerate decides how many
			// slots are read. Only the thread named Audio record thread gets its stack dumped, one
			// indented frame per line.
			var threadCount = Thread.activeCount()
			if (threadCount > 0)
			{
				val threads = arrayOfNulls<Thread>(threadCount)
				threadCount = Thread.enumerate(threads)
				for (threadIndex in 0 until threadCount)
				{
					val thread = threads[threadIndex]!!
					val name = thread.name ?: ""
					if ("Audio record thread" == name)
					{
						val frames = thread.stackTrace
						if (frames.size > 0)
						{
							logs += "\n"
							logs += "Audio thread #" + thread.id + " call stack:\n"
							for (frame in frames)
							{
								logs += "   "
								logs += frame.toString()
								logs += "\n"
							}
						}
					}
				}
			}
			logs += "----------------------\n"
			val config = AppGlobals.getConfig()
			client.isMesh
			logs += SystemInformation.dumpConfig(config);
			logs += "----------------------\n"
		}
		// This runs in brief mode too. The snapshot supplies both the timestamp field and the
		// trailing log lines.
		val snapshot = AppGlobals.getLogger().getEntry(this.logId)
		for (log in snapshot.logs)
		{
			logs += log + "\n"
		}

		// Fields are added as pieces, each after the first starting with &. Every chunk is encoded
		// on its own after data=, so together they form that one field's value.
		val data = ObjectList()
		data.add("username=" + android.net.Uri.encode(client.username))
		data.add("&timestamp=" + android.net.Uri.encode(snapshot.timestamp.toString()))
		data.add("&version=" + android.net.Uri.encode(AppVersion.versionName))
		// The network field, taken from the default customization's footer, is sent only when the
		// account has a network URL.
		if (!MediaUtils.isEmpty(client.account.networkUrl))
		{
			data.add("&network=" + android.net.Uri.encode(client.defaultCustomization.footer))
		}
		data.add("&data=")
		for (log in logs)
		{
			data.add(android.net.Uri.encode(log))
		}
		// This local client shadows the session property, so the code below reaches the session
		// through this.client.
		val client = HttpClient()
		client.setRequestHeader("User-Agent", (if (this.client.currentCustomization.isLoading) "SeldezoWork/" else "Seldezo/") + SystemInformation.getPlatformName())
		client.setListener(ReportCallback(this))
		client.postAsync(this.client.currentCustomization.url, data, "application/x-www-form-urlencoded", null, false, true, null)
		if (onSaved != null)
		{
			val storage = Singletons.getStorageProvider()
			var file: String? = null
			// The file is written only when a storage provider exists and returns a non-null path.
			// The also block stores that path in file.
			if (storage != null && (storage.getAppSpecificPath("seldezo-problem-report.txt").also { file = it }) != null)
			{
				val stream = FileStream(file, 1)
				// If the stream does not open, no file is written and no error is raised.
				if (stream.isOpen)
				{

					for (log in logs)
					{
						stream.write(StringHelper.toUtf8(log))
					}
					stream.close()
				}
			}
		}
	}
}
