package com.seldezo.platform.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.mode.TextLog;
import app.collections.ItemList;

import com.seldezo.client.core.AppLog;
import com.seldezo.client.core.SettingsProvider;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.TimeUtils;

/**
 * Provides a convenient way to work with permissions.
 * <p>
 * Permissions are addressed by internal bit flags. A permission that is not on the list
 * has no flag.
 */
public class PermissionHelper
{
	/**
	 * Each permission owns one bit so several can be combined in one mask; these values must match
	 * permissionFlag and permissionName.
	 */
	final public static int CAMERA = 1;
	final public static int RECORD_AUDIO = 2;
	final public static int WRITE_EXTERNAL_STORAGE = 4;
	final public static int READ_PHONE_STATE = 8;
	final public static int READ_CONTACTS = 16;
	final public static int GET_ACCOUNTS = 32;
	final public static int ACCESS_COARSE_LOCATION = 64;
	final public static int ACCESS_FINE_LOCATION = 128;
	/**
	 * Has a name only on Android 10 and later; on older systems the bit maps to no permission and
	 * is reported as granted.
	 */
	final public static int ACCESS_BACKGROUND_LOCATION = 256; // Android 10

	/**
	 * Returns true if the app is allowed to access the background location.
	 */
	public static boolean hasBackgroundLocation()
	{
		return isGranted(ACCESS_BACKGROUND_LOCATION);
	}

	/**
	 * Returns true if the app is allowed to access the coarse location.
	 */
	public static boolean hasCoarseLocation()
	{
		return isGranted(ACCESS_COARSE_LOCATION);
	}

	/**
	 * Returns true if the app is allowed to access the fine location.
	 */
	public static boolean hasFineLocation()
	{
		return isGranted(ACCESS_FINE_LOCATION);
	}

	/**
	 * Returns true if the app is allowed to access the camera.
	 */
	public static boolean hasCamera()
	{
		return isGranted(CAMERA);
	}

	/**
	 * Returns true if the app is allowed to read contacts.
	 */
	public static boolean hasReadContacts()
	{
		return isGranted(READ_CONTACTS);
	}

	/**
	 * Returns true if the app is allowed to read the phone state.
	 */
	public static boolean hasReadPhoneState()
	{
		return isGranted(READ_PHONE_STATE);
	}

	/**
	 * Returns true if the app is allowed to record audio.
	 */
	public static boolean hasRecordAudio()
	{
		return isGranted(RECORD_AUDIO);
	}

	/**
	 * Returns true if the app is allowed to write to the external storage.
	 */
	public static boolean hasWriteStorage()
	{
		return isGranted(WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Returns true if the app can request access to background location.
	 */
	public static boolean canRequestBackgroundLocation(Activity activity)
	{
		return canRequest(ACCESS_BACKGROUND_LOCATION, activity);
	}

	/**
	 * Returns true if the app can request access to coarse location.
	 */
	public static boolean canRequestCoarseLocation(Activity activity)
	{
		return canRequest(ACCESS_COARSE_LOCATION, activity);
	}

	/**
	 * Returns true if the app can request access to fine location.
	 */
	public static boolean canRequestFineLocation(Activity activity)
	{
		return canRequest(ACCESS_FINE_LOCATION, activity);
	}

	/**
	 * Returns true if the app can request access to the camera.
	 */
	public static boolean canRequestCamera(Activity activity)
	{
		return canRequest(CAMERA, activity);
	}

	/**
	 * Returns true if the app can request the record audio permission.
	 */
	public static boolean canRequestRecordAudio(Activity activity)
	{
		return canRequest(RECORD_AUDIO, activity);
	}

	/**
	 * Returns true if the app can request the write storage permission.
	 */
	public static boolean canRequestWriteStorage(Activity activity)
	{
		return canRequest(WRITE_EXTERNAL_STORAGE, activity);
	}

	/**
	 * Returns the internal permission flag by the permission identifier. Returns zero if the
	 * permission identifier is unknown.
	 */
	public static int permissionFlag(String permission)
	{
		// Matching ignores case. Null and unknown identifiers both give zero. Example: the camera
		// permission gives 1.
		if (permission == null)
			return 0;
		if (permission.equalsIgnoreCase(Manifest.permission.CAMERA))
			return 0x01;
		if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO))
			return 0x02;
		if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return 0x04;
		if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
			return 0x08;
		if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS))
			return 0x10;
		if (permission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS))
			return 0x20;
		if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
			return 0x40;
		if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
			return 0x80;
		// Before Android 10 the background location identifier is treated as unknown and gives
		// zero.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
				return 0x100;
		}
		return 0;
	}

	/**
	 * Returns the permissions from the given set that have not been granted yet.
	 * 
	 * @param flags A bitmask of permissions to check.
	 * @return A bitmask of missing permissions. Returns 0 if all permissions have been granted.
	 */
	public static int getMissingPermissions(int flags)
	{
		int result = 0;
		int f;
		// All 32 bits are checked. Bits without a permission name count as granted and never show
		// up. Example: flags 0x41 with camera granted and coarse location not granted returns
		// 0x40.
		for (int i = 0; i < 32; i++)
		{
			f = 1 << i;
			if ((flags & f) != 0)
			{
				if (!isGranted(f))
					result |= f;
			}
		}
		return result;
	}

	/**
	 * Returns the permission identifier by the permission flag that is used internally.
	 */
	private static String permissionName(int flag)
	{
		// Bits are tested from the lowest up, so a mask with several bits yields only the lowest
		// one's name. Example: 0x82 gives the record audio permission.
		if ((flag & 0x01) != 0)
			return Manifest.permission.CAMERA;
		if ((flag & 0x02) != 0)
			return Manifest.permission.RECORD_AUDIO;
		if ((flag & 0x04) != 0)
			return Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if ((flag & 0x08) != 0)
			return Manifest.permission.READ_PHONE_STATE;
		if ((flag & 0x10) != 0)
			return Manifest.permission.READ_CONTACTS;
		if ((flag & 0x20) != 0)
			return Manifest.permission.GET_ACCOUNTS;
		if ((flag & 0x40) != 0)
			return Manifest.permission.ACCESS_COARSE_LOCATION;
		if ((flag & 0x80) != 0)
			return Manifest.permission.ACCESS_FINE_LOCATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			if ((flag & 0x100) != 0)
				return Manifest.permission.ACCESS_BACKGROUND_LOCATION;
		}
		return null;
	}

	/**
	 * Checks which permissions on the given list the activity can't request.
	 * 
	 * @param flags A bitmask of permissions to check.
	 * @param activity An activity.
	 * @return A bitmask of permissions that the application can't ask the user to grant. Granted
	 * permissions are included.
	 */
	public static int getRequestablePermissions(int flags, Activity activity)
	{
		int result = 0;
		int f;
		// Granted permissions can't be requested, so they land in the result. Example: flags 0x03
		// with camera granted and audio still requestable returns 0x01.
		for (int i = 0; i < 32; i++)
		{
			f = 1 << i;
			if ((flags & f) != 0)
			{
				if (!canRequest(f, activity))
					result |= f;
			}
		}
		return result;
	}

	/**
	 * Time of the last background location request.
	 */
	private static long lastRequestTime = 0;

	/**
	 * Returns true if the given permission has been granted already.
	 */
	private static boolean isGranted(int flag)
	{
		// A flag with no name, such as an unknown bit or background location before Android 10, is
		// reported as granted.
		String permission = permissionName(flag);
		if (permission == null)
			return true;

		Context context = ServiceLocator.getAppContext();
		AppLog log = ServiceLocator.getFileStore();

		// Any failure of the check is logged and reported as not granted.
		try
		{
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		catch (Throwable e)
		{
			log.error("(PERMISSION) Error checking the " + permission, e);
			TextLog history = ServiceLocator.getHistory();
			if (history != null)
				history.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the system can ask the user to grant the given permission.
	 */
	private static boolean canRequest(int flag, Activity activity)
	{
		// A flag with no name, a granted permission and background location always give false, in
		// that order, before settings and the rationale are consulted.
		String permission = permissionName(flag);
		if (permission == null)
			return false;

		if (isGranted(flag))
			return false;

		// Background location is never reported as requestable, even when it is missing.
		if (flag == ACCESS_BACKGROUND_LOCATION)
			return false;

		// If can't ask the system already, we should return false
		SettingsProvider config = ServiceLocator.getConfig();
		if (!config.canAskPermission(permission))
			return false;

		// With a null activity the rationale check is skipped and the answer rests on the settings
		// alone.
		if (activity != null)
		{
			boolean result = false;
			try
			{
				result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			}
			catch (Throwable e)
			{
				ServiceLocator.getFileStore().error("(PERMISSION) Error checking the rationale for " + flag, e);
				TextLog history = ServiceLocator.getHistory();
				if (history != null)
					history.logError(e);
				return false;
			}
			// When the system would show a rationale, the permission is not reported as
			// requestable.
			if (result)
				return false;
		}

		return true;
	}

	/**
	 * Asynchronously asks the user to allow the app to use a number of permissions.
	 * 
	 * @param activity An activity that calls for permissions.
	 * @param flags A bitmask with flags to be requested.
	 */
	public static void requestPermissions(Activity activity, int flags)
	{
		boolean hasBackgroundLocation = ((flags & PermissionHelper.ACCESS_BACKGROUND_LOCATION) == PermissionHelper.ACCESS_BACKGROUND_LOCATION);
		if (hasBackgroundLocation)
		{
			// Example: last request at 2,000,000 ms and now 5,000,000 ms gives 5,600,000 >= now,
			// so the bit is dropped until 5,600,001 ms. A zero time always lets the first request
			// through.
			long now = TimeUtils.getElapsedMillis();

			// Background location is requested at most once an hour
			if ((lastRequestTime + 3600000L >= now) && (lastRequestTime != 0))
			{
				// XOR clears the bit here because it is known to be set.
				flags = (flags ^ PermissionHelper.ACCESS_BACKGROUND_LOCATION);
			}
			else
			{
				lastRequestTime = now;
			}
		}

		// Dropping background location from a mask that held only it leaves nothing to ask for.
		if (flags == 0)
			return;

		ItemList list = null;
		int f;
		// Bits with no permission name are skipped, so the array holds only known names, lowest
		// bit first.
		for (int i = 0; i < 32; i++)
		{
			f = 1 << i;
			if ((flags & f) != 0)
			{
				String flag = permissionName(f);
				if (flag != null)
				{
					if (list == null)
						list = new ObjectList(flag);
					else
						list.add(flag);
				}
			}
		}
		String[] permissions = null;
		if (list != null)
		{
			permissions = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				permissions[i] = (String) list.get(i);
			}
		}
		// No request is sent when no bit maps to a name.
		if (permissions == null)
			return;
		// The outcome is delivered later to the activity under request code 1000.
		ActivityCompat.requestPermissions(activity, permissions, 1000);

		// Mark these for future checks
		SettingsProvider config = ServiceLocator.getConfig();
		// Each sent permission is flagged in settings right after the request, whatever the user
		// answers.
		for (String permission : permissions)
		{
			if (!config.hasPermissionRequest(permission))
				config.setPermissionRequest(permission, true);
		}
	}
}
