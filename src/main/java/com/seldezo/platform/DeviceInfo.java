/*
 * Static queries about the device, its locale, hardware features, telephony, audio, battery and
 * stored settings. Most methods reach Android system services or Build fields through the
 * application object from SeldezoBase.getInstance(), and they turn failures into a fallback value
 * rather than an exception. A few results are worked out on first use and kept in static fields:
 * the emulator check, the telephony feature flag and the reflected TelecomManager and
 * NotificationManager methods. Later calls reuse these cached results, and no call order is
 * required.
 */
package com.seldezo.platform;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import app.collections.PlaybackController;
import app.collections.StringUtils;

import com.seldezo.client.core.ConfigSet;
import com.seldezo.client.core.ConfigStorage;
import com.seldezo.client.core.SettingScope;
import com.seldezo.client.core.SettingsSource;
import com.seldezo.client.core.ValueHolder;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.ui.SeldezoBase;
import com.seldezo.ui.ListUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class DeviceInfo {

    /**
     * emulatorChecked guards emulator, so the model string is inspected only on the first
     * isEmulator call.
     */
    private static boolean emulatorChecked;
    private static boolean emulator;
    /**
     * Tri-state cache for hasTelephony: -1 means not yet checked, 0 means no telephony feature,
     * and 1 means the feature is present.
     */
    private static int telephonyState = -1;

    /**
     * Set after the first reflective lookup attempt, so a failed lookup leaves callStateMethod
     * null for all later calls.
     */
    private static boolean callStateChecked;
    private static Method callStateMethod;

    /**
     * Same once-only lookup scheme as above, used for the interruption filter method.
     */
    private static boolean interruptionChecked;
    private static Method interruptionFilterMethod;

    public static String getManufacturer() {
        try {
            // Read reflectively; an exception or a value that Strings.isEmpty rejects falls
            // through to the fixed fallback text below.
            String ret = (String)Build.class.getField("MANUFACTURER").get(null);
            if (!Strings.isEmpty(ret))
                return ret;
        }
        catch (Exception ignored) {
        }
        return "Unknown manufacturer";
    }

    public static String getModel() {
        String ret = Build.MODEL;
        if (ret == null)
            ret = "";
        // Null becomes an empty string and surrounding whitespace is removed, so callers can
        // lowercase and search the result directly.
        ret = ret.trim();
        return ret;
    }

    public static boolean isEmulator() {
        if (!emulatorChecked) {
            String model = Strings.lowerCase(getModel());
            // Matches against the lower-cased model; for example, "Android SDK built for x86"
            // contains "android sdk" and counts as an emulator.
            emulator = model.startsWith("sdk") || model.contains("android sdk") || model.contains("emulator");
            emulatorChecked = true;
        }
        return emulator;
    }

    public static String getPlatformName() {
        String manufacturer = getManufacturer();
        // Exact, case-sensitive comparison: only "RIM" selects BB10, and this check runs before
        // the Nokia check.
        boolean bb10 = (manufacturer != null) && manufacturer.equals("RIM");
        if (bb10)
            return "BB10";
        if (isNokiaDevice())
            return "NokiaX";
        return "Android";
    }

    public static String getLanguageCode() {
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode == null)
            languageCode = "";
        languageCode = Strings.lowerCase(languageCode);
        // Keeps at most two letters, so "fil" becomes "fi"; an empty language falls back to "en".
        if (languageCode.length() > 2)
            languageCode = languageCode.substring(0, 2);
        if (languageCode.length() > 0)
            return languageCode;
        return "en";
    }

    public static String getLocaleTag() {
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode == null)
            languageCode = "";
        languageCode = Strings.lowerCase(languageCode);
        if (languageCode.length() > 2)
            languageCode = languageCode.substring(0, 2);
        String countryCode = Locale.getDefault().getCountry();
        if (countryCode == null)
            countryCode = "";
        countryCode = Strings.lowerCase(countryCode);
        if (countryCode.length() > 2)
            countryCode = countryCode.substring(0, 2);
        // Language "en" with country "US" gives "en-us"; an empty country gives just "en"; an
        // empty language gives "en" even when a country is set.
        if (languageCode.length() > 0) {
            if (countryCode.length() > 0)
                return languageCode + "-" + countryCode;
            return languageCode;
        }
        return "en";
    }

    public static boolean isNokiaDevice() {
        String manufacturer = getManufacturer();
        String model = DeviceInfo.getModel();
        // Requires the manufacturer to equal "nokia" ignoring case and the model to start with
        // "nokia_x" ignoring case, as in "Nokia_X2".
        return manufacturer != null && StringUtils.compareIgnoreCase(manufacturer, "nokia") == 0 &&
            StringUtils.indexOfIgnoreCase(model, "nokia_x") == 0;
    }

    public static boolean isAmazonDevice() {
        return Strings.lowerCase(getManufacturer()).startsWith("amazon");
    }

    /**
     * Returns true for every non-Amazon device. On Amazon devices it is true when the model
     * contains none of "kfsowi", "kindle fire" or "kfot". For those models it is true only while
     * the roster from ServiceLocator is ready or busy.
     */
    public static boolean isKindleFireRestricted() {
        if (!isAmazonDevice())
            return true;
        String model = Strings.lowerCase(getModel());
        PlaybackController roster = ServiceLocator.getRoster();
        return (!model.contains("kfsowi") &&
            !model.contains("kindle fire") &&
            !model.contains("kfot")) ||
            (roster != null && (roster.isReady() || roster.isBusy()));
    }

    public static String getPackageName() {
        return SeldezoBase.getInstance().getPackageName();
    }

    public static String getBatteryInfo() {
        String ret;
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last such
            // intent without subscribing to updates.
            Intent intent = SeldezoBase.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                // Uses integer arithmetic: level 37 with scale 50 gives "74% ", and the trailing
                // space separates the status word appended below.
                String percent = level * 100 / scale + "% ";
                switch (status) {
                    case 2:
                        ret = percent + "charging";
                        break;
                    case 3:
                        ret = percent + "discharging";
                        break;
                    case 4:
                        ret = percent + "not charging";
                        break;
                    case 5:
                        ret = percent + "full";
                        break;
                    default:
                        ret = percent + "unknown (" + status + ")";
                        break;
                }
            }
            else {
                ret = "can't obtain info";
            }
        }
        catch (Throwable t) {
            // Any failure becomes part of the returned text instead of propagating to the caller.
            ret = "exception: " + t;
        }
        return ret;
    }

    @SuppressLint("WrongConstant")
    public static int getCallState() {
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)SeldezoBase.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                state = telephonyManager.getCallState();
        }
        catch (Throwable ignored) {
        }
        // Only an idle TelephonyManager answer is double-checked with TelecomManager on API 21 and
        // later; a non-idle state is returned as is.
        if ((state == TelephonyManager.CALL_STATE_IDLE) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Object tm = SeldezoBase.getInstance().getSystemService(Context.TELECOM_SERVICE);
            if (tm == null)
                return state;
            // The method is looked up once; if the lookup throws, callStateMethod stays null and
            // this TelecomManager step is skipped on every later call.
            if (!callStateChecked) {
                try {
                    Class<?> cls = Class.forName("android.telecom.TelecomManager");
                    callStateMethod = cls.getMethod("getCallState");
                    callStateMethod.setAccessible(true);
                }
                catch (Throwable ignored) {
                }
                callStateChecked = true;
            }
            if (callStateMethod != null) {
                try {
                    // Returns the TelecomManager value when it is an Integer; otherwise the idle
                    // state from above is returned.
                    Object o = callStateMethod.invoke(tm);
                    if (o instanceof Integer)
                        return (Integer)o;
                }
                catch (Throwable ex) {
                    AppLog.logError("Failed to get call state", "entry", "Failed to get call state", ex);
                }
            }
        }
        return state;
    }

    @SuppressLint("HardwareIds")
    public static String getPhoneNumber() {
        TelephonyManager telephony = (TelephonyManager)SeldezoBase.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            String phoneNumber = null;
            try {
                // A missing phone-state permission throws SecurityException here; it is swallowed
                // and leads to a null result.
                phoneNumber = telephony.getLine1Number();
            }
            catch (SecurityException ignored) {
            }
            if (!Strings.isEmpty(phoneNumber)) {
                // A number is returned only when the SIM is ready; any other SIM state, an empty
                // number or a missing telephony service gives null.
                int simState = telephony.getSimState();
                if (simState == TelephonyManager.SIM_STATE_READY)
                    return phoneNumber;
            }
        }
        return null;
    }

    public static boolean hasTelephony() {
        if (telephonyState < 0)
            telephonyState = ListUtils.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? 1 : 0;
        return telephonyState == 1;
    }

    public static String getAudioTestReport() {
        StringBuilder sb = new StringBuilder();
        // Five sample rates from 44100 down to 8000 Hz are each tested with the MIC and DEFAULT
        // sources, giving ten report lines separated by newlines.
        AudioTestConfig[] vals = {
            new AudioTestConfig(44100, 1, 1),
            new AudioTestConfig(22050, 1, 1),
            new AudioTestConfig(16000, 1, 1),
            new AudioTestConfig(11025, 1, 1),
            new AudioTestConfig(8000, 1, 1)
        };
        for (AudioTestConfig val : vals) {
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(describeRecordingTest(val, MediaRecorder.AudioSource.MIC));
            sb.append('\n');
            sb.append(describeRecordingTest(val, MediaRecorder.AudioSource.DEFAULT));
        }
        return sb.toString();
    }

    private static String describeRecordingTest(AudioTestConfig config, int source) {
		String err = null;
		AudioRecord record = null;
		// channelMode 1 means mono and any other value means stereo; the same rule picks the label
		// in the report line.
		int channelMode = (config.channelMode == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
		int minSize = 0;
		try {
			// getMinBufferSize reports unsupported settings with a negative error code; that, like
			// an exception leaving 0, makes the result "can't detect block size".
			minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMode, AudioFormat.ENCODING_PCM_16BIT);
		}
		catch (Throwable ignored) {
		}
		if (minSize > 0) {
			try {
				// The buffer is the minimum size times bufferMultiplier, and the report line shows
				// both factors.
				int size = minSize * config.bufferMultiplier;
				record = new AudioRecord(source, config.sampleRate, channelMode, AudioFormat.ENCODING_PCM_16BIT, size);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					BufferPool.retain(record);
				}
				else {
					err = "device can't initialize";
				}
			}
			catch (Throwable ex) {
				err = AppLog.describe(ex, new StringBuilder(), "; ");
			}
		}
		else {
			err = "can't detect block size";
		}
		// Release is attempted whenever construction succeeded, whether or not the recorder
		// initialized.
		if (record != null) {
			try {
				record.release();
			}
			catch (Throwable ignored) {
			}
		}
		// Builds a line shaped like "16000 Hz mono mic <minSize> bytes x <multiplier> : success",
		// or ending in "error (...)" with the collected message.
		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(config.sampleRate);
		sb.append(" Hz ");
		sb.append((config.channelMode == 1) ? "mono " : "stereo ");
		// Only the listed sources get short labels; every other source, including DEFAULT, is
		// labelled "default".
		switch (source) {
			case MediaRecorder.AudioSource.VOICE_UPLINK:
				sb.append("uplink");
				break;
			case MediaRecorder.AudioSource.VOICE_DOWNLINK:
				sb.append("dnlink");
				break;
			case MediaRecorder.AudioSource.MIC:
				sb.append("mic");
				break;
			case MediaRecorder.AudioSource.VOICE_CALL:
				sb.append("call");
				break;
			case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
				sb.append("comm");
				break;
			default:
				sb.append("default");
				break;
		}
		sb.append(" ");
		sb.append(minSize);
		sb.append(" bytes x ");
		sb.append(config.bufferMultiplier);
		sb.append(" : ");
		if (err == null) {
			sb.append("success");
		}
		else {
			sb.append("error (");
			sb.append(err);
			sb.append(")");
		}
		return sb.toString();
    }

    public static String getGooglePlayServicesVersion() {
        Context context = SeldezoBase.getInstance();
        String ret;
        try {
            // Any failure, such as the package not being installed, gives "unknown".
            ret = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        }
        catch (Throwable ex) {
            ret = "unknown";
        }
        return ret;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getStackTrace() {
        return formatStackTrace(Thread.currentThread().getStackTrace());
    }

    public static String formatStackTrace(StackTraceElement[] trace) {
        String ret;
        try {
            StringBuilder sb = new StringBuilder();
            // Each frame is indented by three spaces, and frames are separated by newlines with
            // none after the last; a null or empty trace gives an empty string.
            if ((trace != null) && (trace.length > 0)) {
                for (int i = 0; i < trace.length; i++) {
                    sb.append("   ");
                    sb.append(trace[i].toString());
                    if (i < trace.length - 1)
                        sb.append("\n");
                }
            }
            ret = sb.toString();
        }
        catch (Throwable t) {
            ret = "";
        }
        return ret;
    }

    public static List formatSettings(ConfigSet provider) {
        ArrayList lines = new ArrayList();
        // A null provider gives an empty list rather than null.
        if (provider == null)
            return lines;
        SettingsSource settings = provider.getSettings();
        ConfigStorage preferences = provider.getStorage();
        Iterable<String> keys = (Iterable<String>) settings.getKeys();
        // Each key with a non-null SettingsSource entry is read back from ConfigStorage, with the
        // entry value and SettingScope.ANY passed alongside the key. The result becomes one
        // "key=value" line ending in a newline. Only Integer, Long, Boolean, String and JSONArray
        // values produce a line; other types are skipped.
        for (String key : keys) {
            ValueHolder val = settings.getValue(key);
            if (val == null)
                continue;
            Object vo = val.getValue();
            if (vo instanceof Integer)
                lines.add(AppLog.newBuilder(key, "=").append(preferences.getInt(key, (Integer)vo, SettingScope.ANY)).append("\n").toString());
            else if (vo instanceof Long) {
                lines.add(AppLog.newBuilder(key, "=").append(preferences.getLong(key, (Long)vo, SettingScope.ANY)).append("\n").toString());
            }
            else if (vo instanceof Boolean) {
                lines.add(AppLog.newBuilder(key, "=").append(preferences.getBoolean(key, (Boolean)vo, SettingScope.ANY)).append("\n").toString());
            }
            else if (vo instanceof String) {
                lines.add(AppLog.newBuilder(key, "=").append(preferences.getString(key, (String)vo, SettingScope.ANY)).append("\n").toString());
            }
            else if (vo instanceof JSONArray) {
                lines.add(AppLog.newBuilder(key, "=").append(preferences.getJsonArray(key, (JSONArray)vo, SettingScope.ANY)).append("\n").toString());
            }
        }
        return lines;
    }

    public static boolean hasTouchscreen() {
        return ListUtils.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static boolean isSilentRingerMode() {
        // Starts as true, so a missing audio service or an exception returns true; otherwise the
        // result is true only for RINGER_MODE_NORMAL.
        boolean ret = true;
        try {
            AudioManager audioService = (AudioManager)SeldezoBase.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioService != null)
                ret = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        }
        catch (Throwable ignored) {
        }
        return ret;
    }

    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public static boolean hasCamera() {
        // Any one of the three camera features is enough.
        if (ListUtils.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        if (ListUtils.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            return true;
        if (ListUtils.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            return true;
        return false;
    }

    public static boolean isQualcommDevice() {
        String name = Strings.lowerCase(getManufacturer());
        return name.contains("qualcomm") || name.contains("sonimtech");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean hasBluetoothLe() {
        // Bluetooth LE is reported only on API 18 and later, and then only when the feature is
        // declared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        if (ListUtils.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return true;
        return false;
    }

    public static boolean hasBluetooth() {
        return ListUtils.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static String getDeviceDescription() {
        // An emulator yields "Emulator (<manufacturer>, <model>)"; any other device yields
        // "<manufacturer> <model>".
        if (isEmulator())
            return "Emulator (" + DeviceInfo.getManufacturer() + ", " + DeviceInfo.getModel() + ")";
        return DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDoNotDisturbOn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        // Looked up reflectively once; if the method is missing, interruptionFilterMethod stays
        // null and every call returns false.
        if (!interruptionChecked) {
            try {
                interruptionFilterMethod = NotificationManager.class.getMethod("getCurrentInterruptionFilter");
            }
            catch (NoSuchMethodException ignored) {
            }
            interruptionChecked = true;
        }
        if (interruptionFilterMethod != null) {
            try {
                Object o = interruptionFilterMethod.invoke(SeldezoBase.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
                if (o instanceof Integer)
                    return (Integer)o != NotificationManager.INTERRUPTION_FILTER_ALL;
            }
            catch (Throwable ignored) {
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationEnabled() {
        boolean ret = false;
        // API 19 and later read LOCATION_MODE and treat anything but LOCATION_MODE_OFF as enabled;
        // older versions check that the allowed-providers list is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ret = Settings.Secure.getInt(SeldezoBase.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            }
            catch (Throwable ignored) {
            }
        }
        else {
            String allowed = Settings.Secure.getString(SeldezoBase.getInstance().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            ret = !TextUtils.isEmpty(allowed);
        }
        return ret;
    }

}
