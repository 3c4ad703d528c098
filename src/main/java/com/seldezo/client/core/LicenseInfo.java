package com.seldezo.client.core;

/**
 * Facts of the app's licence and network contract that screens show or the connection uses: the
 * licensee's name (shown in About) and the network timeouts and keep-alive intervals. It only
 * reports these values; it makes no key and checks nothing.
 */
public final class LicenseInfo {
    /** Keep-alive defaults in ms when the configuration sets none. */
    private static final int DEFAULT_KEEP_ALIVE_MOBILE = 45000;
    private static final int DEFAULT_KEEP_ALIVE_WIFI = 90000;

    private static volatile ConfigItem config;

    private LicenseInfo() {
    }

    /** The configuration the values are read from (set when the session is made). */
    public static void setConfig(ConfigItem value) {
        config = value;
    }

    /** The licensee's name as the network configuration gives it, or null when it names none. */
    public static String getLicensee() {
        ConfigItem c = config;
        if (c == null) {
            return null;
        }
        Object value = c.settingNamed("licensee").getValue();
        String name = value != null ? value.toString().trim() : "";
        return name.length() > 0 ? name : null;
    }

    /** Keep-alive interval on mobile data, in ms (the snkaInterval setting is in seconds). */
    public static int getKeepAliveMobile() {
        return seconds(config != null ? config.snkaInterval() : null, DEFAULT_KEEP_ALIVE_MOBILE);
    }

    /** Keep-alive interval on Wi-Fi, in ms. */
    public static int getKeepAliveWifi() {
        return seconds(config != null ? config.snkaIntervalWiFi() : null, DEFAULT_KEEP_ALIVE_WIFI);
    }

    private static int seconds(ConfigValue setting, int defaultMillis) {
        if (setting == null) {
            return defaultMillis;
        }
        Object v = setting.getValue();
        int s;
        if (v instanceof Number) {
            s = ((Number) v).intValue();
        } else {
            try {
                s = v != null ? Integer.parseInt(v.toString().trim()) : 0;
            } catch (NumberFormatException e) {
                s = 0;
            }
        }
        return s > 0 ? s * 1000 : defaultMillis;
    }

    /** Network timeouts in ms; NetworkConfig keeps them (within 10 s .. 10 min). */
    public static void setConnectTimeout(int millis) {
        NetworkConfig.setConnectTimeout(millis);
    }

    public static void setLoginTimeout(int millis) {
        NetworkConfig.setLoginTimeout(millis);
    }

    public static void setReadTimeout(int millis) {
        NetworkConfig.setReadTimeout(millis);
    }

    public static void setWriteTimeout(int millis) {
        NetworkConfig.setWriteTimeout(millis);
    }
}
