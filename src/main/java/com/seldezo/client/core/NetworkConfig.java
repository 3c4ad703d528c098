/*
 * Holds process-wide network settings in static fields: the server list, a token, a server URL and
 * four timeouts in milliseconds. The setters clamp timeouts to between 10 and 600 seconds, and the
 * margin getters add a fixed 30 seconds to the stored value.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.transport.ServerAddress;

/**
 * Global protocol settings.
 *
 */
public class NetworkConfig {

	private static ServerAddress[] servers;
	private static String token = "";
	private static String serverUrl = "";
	/**
	 * The defaults are not clamped: 230000 ms for connect and login, and 30000 ms for read and
	 * write.
	 */
	private static int connectTimeout = 230000;
	private static int loginTimeout = 230000;
	private static int readTimeout = 30000;
	private static int writeTimeout = 30000;
	
	public static String getServerUrl() {
		return serverUrl;
	}
	
	public static void setToken(String value) {
		token = value;
	}
	
	public static String getToken() {
		return token;
	}
	
	public static ServerAddress[] getServers() {
		return servers;
	}
	
	public static int getLoginTimeout() {
		return loginTimeout;
	}
	
	public static int getReadTimeout() {
		return readTimeout;
	}
	
	public static int getReadTimeoutWithMargin() {
		return readTimeout + 30000;
	}
	
	public static int getWriteTimeoutWithMargin() {
		return writeTimeout + 30000;
	}
	
	public static int getConnectTimeout() {
		return connectTimeout;
	}
	
	public static int getLoginTimeoutValue() {
		return loginTimeout;
	}
	
	public static int getConnectTimeoutWithMargin() {
		return connectTimeout + 30000;
	}
	
	public static int getLoginTimeoutWithMargin() {
		return loginTimeout + 30000;
	}

	public static void setServerUrl(String value) {
		serverUrl = value;
	}
	
	public static void setWriteTimeout(int value) {
		// Example: 5000 becomes 10000 and 900000 becomes 600000; values inside the range are
		// stored as given.
		writeTimeout = Math.min(Math.max(value, 10000), 600000);
	}

	public static void setConnectTimeout(int value) {
		connectTimeout = Math.min(Math.max(value, 10000), 600000);
	}
	
	public static void setLoginTimeout(int value) {
		loginTimeout = Math.min(Math.max(value, 10000), 600000);
	}
	
	public static void setServers(ItemList items) {
		ServerAddress[] arr = null;
		// A null or empty list sets the servers to null rather than to an empty array.
		if ((items != null) && !items.empty()) {
			arr = new ServerAddress[items.size()];
			for (int i = 0; i < items.size(); i++) {
				arr[i] = (ServerAddress)items.get(i);
			}
		}
		servers = arr;
	}
	
	public static String buildCheckUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://status.example/check");
		sb.append("?");
		// Using the current wall-clock time as the query string gives each check URL a different
		// value.
		sb.append(System.currentTimeMillis());
		return sb.toString();
	}
	
	public static void setReadTimeout(int value) {
		readTimeout = Math.min(Math.max(value, 10000), 600000);
	}

}
