/*
 * Supplies login, profile, web, search and content server addresses and the URLs built from them,
 * falling back to built-in hosts whenever no alternate is set. setListener copies alternate hosts
 * from a RouteSpec into static fields. The getters read those fields on every call, so a change
 * takes effect without rebuilding the object. buildUrl, buildLocalizedUrl and resolveUrl turn a
 * host and path into a URL. The named methods after the interface methods delegate to these
 * helpers or to the interface methods under the names the client uses. Stored server config lives
 * in AppStorage under the key servers.
 */
package com.seldezo.platform;

import android.net.Uri;

import app.transport.ServerAddress;

import app.collections.EntryDescriptor;
import app.collections.ErrorListener;
import app.collections.ErrorType;
import app.collections.RouteSpec;
import app.collections.StringUtils;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.Logger;
import com.seldezo.ui.SeldezoBase;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The alternate hosts are static, shared by all instances and set only through setListener.
 * configuredProfileHost and servers belong to each instance.
 */
public class ServerEndpoints implements EntryDescriptor {
	@Override
	public ServerAddress[] getItems() {
		// A login host from setListener replaces the two built-in login entries rather than adding
		// to them.
		ServerAddress[] servers = getOptions();
		return servers != null ? servers : getEntries();
	}

	@Override
	public void setKey(String configuredProfileHost) {
		this.configuredProfileHost = configuredProfileHost;
	}

	@Override
	public void setTag(String outageAddress) {
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public ServerAddress[] getEntries() {
		return new ServerAddress[]{
				createServer("login.legacy.example"),
				createServer("login6.legacy.example")};
	}

	@Override
	public String getDescription() {
		// Uses the alternate web host when set, else the built-in address, and substitutes the
		// device language code for %lang%.
		return StringUtils.replaceAll(Strings.isEmpty(webHost) ? "https://www.app.example" : webHost,
				"%lang%", DeviceInfo.getLanguageCode());
	}

	@Override
	public String getSummary() {
		return "tls.app.example";
	}

	@Override
	public ServerAddress[] getChildren() {
		return servers;
	}

	@Override
	public String getTitle() {
		return resolveUrl("https://app.example/", webUrl);
	}

	@Override
	public int[] getIndices() {
		return ports;
	}

	@Override
	public String getIconUrl() {
		// A content path from setListener, when set, replaces the built-in content host as the
		// base of this URL.
		return buildUrl(DEFAULT_TWO, contentPath, "/bluetoothle/list");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isCustom() {
		return false;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getCaption() {
		return SeldezoBase.getInstance().getAppVariant();
	}

	@Override
	public ServerAddress[] getOptions() {
		// Null rather than an empty array when no login host is set, which is how getItems knows
		// to fall back to the built-in entries.
		return (loginHost != null) ? new ServerAddress[]{createServer(loginHost)} : null;
	}

	@Override
	public ServerAddress getSelected() {
		// Precedence is the alternate profile host, then the host given to setKey, then the
		// built-in one. Example: with no alternate, setKey("p.example") gives p.example, with port
		// 443 when ServerAddress finds no valid port in it.
		String addr = profileHost;
		if (Strings.isEmpty(addr)) addr = configuredProfileHost;
		if (Strings.isEmpty(addr)) addr = "profiles.app.example";
		ServerAddress server = new ServerAddress(addr);
		if (!server.hasValidPort()) {
			server.setPort(443);
		}
		return server;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public String getFooter() {
		return null;
	}

	@Override
	public String getHeader() {
		return SeldezoBase.getInstance().getAppVariant();
	}

	@Override
	public String getHint() {
		return resolveUrl("https://app.example/forgot_password/", webUrl);
	}

	@Override
	public String getPlaceholder() {
		return resolveUrl("https://app.example/update/", webUrl);
	}

	@Override
	public int getPriority() {
		return 4;
	}

	@Override
	public String resolveName(String fileName) {
		// The file name is appended after /consumerupsell/ under the content base.
		return buildUrl(DEFAULT_TWO, contentPath, "/consumerupsell/" + fileName);
	}

	public String getUpsellContentUrl(String lang, String deviceName, int theme) {
		StringBuilder sb = new StringBuilder(buildLocalizedUrl(DEFAULT_TWO, contentPath,
				"/consumerupsell/content.json", lang));
		sb.append("&").append("deviceName").append("=").append(Uri.encode(deviceName));
		return sb.append("&").append("theme").append("=").append(theme).toString();
	}

	@Override
	public String getUrl() {
		return resolveUrl("https://app.example/report/", webUrl);
	}

	@Override
	public String getIdentifier() {
		return resolveUrl("https://support.work.example/", webUrl);
	}

	@Override
	public void reportError(String message, ErrorListener listener) {
		// The message is not used; the listener, if any, receives a validation error.
		reportError(listener, ErrorType.ERROR_VALIDATION);
	}

	@Override
	public void setListener(RouteSpec listener) {
		// A null listener sets each alternate host to null, so every getter falls back to its
		// built-in address.
		loginHost = (listener != null) ? listener.getCurrentItem() : null;
		webHost = (listener != null) ? listener.getUrl() : null;
		URL parsedUrl = null;
		if (webHost != null) {
			// A malformed address still sets webHost but leaves webUrl null, so resolveUrl
			// returns its links unchanged.
			try {
				parsedUrl = new URL(webHost);
			} catch (MalformedURLException ex) {
				// Invalid URLs are ignored
			}
		}
		webUrl = parsedUrl;
		profileHost = (listener != null) ? listener.getPath() : null;
		searchHost = (listener != null) ? listener.getScheme() : null;
		contentPath = (listener != null) ? listener.getCode() : null;
		repHost = (listener != null) ? listener.getReason() : null;
		if (listener == null) {
			AppLog.logEntry("Resetting alternate servers", "entry", "Resetting alternate servers");
		} else {
			Logger.logInfo(new StringBuilder("Setting alternate servers: login host [").append(loginHost)
					.append("], web addr [").append(webHost).append("], profile host [")
					.append(profileHost).append("], search addr [").append(searchHost)
					.append("], content addr [").append(contentPath).append("], rep addr [")
					.append(repHost).append("]").toString());
		}
		// Only this instance's servers are reset; the host fields above change for all instances.
		this.servers = new ServerAddress[0];
	}

	// -------------------------------------------------------------------------------------------
	// The endpoints under the names the client uses (ServerConfig overrides them for the
	// downloaded OEM config). Here they are the built-in legacy endpoints above.
	// -------------------------------------------------------------------------------------------

	public boolean hasNetwork() {
		return false;
	}

	public String getUpsellUrl(String serverName) {
		return resolveName(serverName);
	}

	/** The built-in endpoints have nothing to download: the listener gets a validation error. */
	public void downloadConfig(String user, ErrorListener callback) {
		notifyError(callback, ErrorType.ERROR_VALIDATION);
	}

	public void setAlternateServers(RouteSpec alternate) {
		setListener(alternate);
	}

	public boolean isOem() {
		return false;
	}

	public ServerAddress[] getLogins() {
		return getItems();
	}

	public ServerAddress[] getSupernodes() {
		return getChildren();
	}

	public String getWebUrl() {
		return getTitle();
	}

	public String getRealm() {
		return null;
	}

	public boolean isBuiltIn() {
		return true;
	}

	public int[] getPorts() {
		return getIndices();
	}

	public String getBluetoothDeviceListUrl() {
		return getIconUrl();
	}

	public String getWebAddress() {
		return getDescription();
	}

	public boolean isWorkNetwork() {
		return false;
	}

	public boolean isRealmEmpty() {
		return Strings.isEmpty(getRealm());
	}

	public String getNetwork() {
		return "";
	}

	public ServerAddress[] getAlternateLogins() {
		return getOptions();
	}

	public boolean hasStoredConfig() {
		// hasStoredConfig, storeConfig and deleteStoredConfig all work on the same AppStorage key,
		// servers.
		return AppStorage.getInstance().containsKey("servers");
	}

	public int getServerOption() {
		return 0;
	}

	public ServerAddress getProfileServer() {
		return getSelected();
	}

	public String getForgotPasswordUrl() {
		return getHint();
	}

	public String getUpdateUrl() {
		return getPlaceholder();
	}

	public String getWebHost() {
		return getSummary();
	}

	public String getSupportUrl() {
		return getIdentifier();
	}

	public void deleteStoredConfig() {
		AppStorage.getInstance().remove("servers");
	}

	public void storeConfig(String config) {
		AppStorage.getInstance().putString("servers", config);
	}

	// ---- helpers under the names ServerConfig uses

	protected static String buildContentUrl(String address, String path, String rest) {
		return buildUrl(address, path, rest);
	}

	protected static String applyAlternateUrl(String src, URL baseUrl) {
		return resolveUrl(src, baseUrl);
	}

	protected static void notifyError(ErrorListener listener, ErrorType errorType) {
		reportError(listener, errorType);
	}

	protected static ServerAddress parseAddress(String value) {
		return createServer(value);
	}

	public static String getCategoriesUrl(String lang) {
		return buildLocalizedUrl(DEFAULT_TWO, contentPath, "/categories/list", lang);
	}

	public static String getLanguagesUrl(String lang) {
		return buildLocalizedUrl(DEFAULT_TWO, contentPath, "/languages/list", lang);
	}

	public static String buildFindChannelsUrl(String searchAddr, String query, boolean getOnline,
			boolean getThumbs, boolean getProfileTs, boolean typoDetect, String language, int channelType,
			int activeType) {
		if (Strings.isEmpty(searchAddr)) {
			searchAddr = searchHost;
		}
		StringBuilder sb = new StringBuilder(buildUrl("search.app.example", searchAddr, "/find_channels"));
		sb.append("?name=");
		sb.append(Uri.encode(query != null ? query : ""));
		if (getOnline) {
			sb.append("&get_online=true");
		}
		if (getThumbs) {
			sb.append("&get_thumbs=true");
		}
		if (getProfileTs) {
			sb.append("&get_profile_ts=true");
		}
		if (typoDetect) {
			sb.append("&typo_detect=true");
		}
		if (!Strings.isEmpty(language)) {
			sb.append("&language=");
			sb.append(language);
		}
		if (channelType != 0) {
			sb.append("&channel_type=");
			sb.append(channelType);
		}
		if (activeType != 0) {
			sb.append("&active_type=");
			sb.append(activeType);
		}
		return sb.toString();
	}

	public static String buildSearchUrl(String searchAddr, String query, String[] languages, SuggestionMode mode) {
		// Either form lists the languages as en when none are given; otherwise it joins them with
		// commas through Strings.joinNonEmpty. Only the suggestion form carries the URI-encoded
		// query.
		String trends;
		// The first mode builds a query suggestion URL, all others a trending URL
		if (mode.ordinal() != 0) {
			if (Strings.isEmpty(searchAddr)) {
				searchAddr = searchHost;
			}
			trends = new StringBuilder(buildUrl("search.app.example", searchAddr, "/search_trending")).append("?languages=").append(
					languages == null || languages.length == 0 ? "en" : Strings.joinNonEmpty(
							languages, ",")).toString();
		} else {
			if (Strings.isEmpty(searchAddr)) {
				searchAddr = searchHost;
			}
			trends = new StringBuilder(buildUrl("search.app.example", searchAddr, "/suggest_query")).append("?name=").append(
					Uri.encode(query != null ? query : "")).append("&languages=").append(
					languages == null || languages.length == 0 ? "en" : Strings.joinNonEmpty(
							languages, ",")).toString();
		}
		return trends;
	}

	protected static String buildUrl(String address, String path, String rest) {
		StringBuilder sb = new StringBuilder();
		if (!Strings.isEmpty(path)) {
			address = path;
		}
		int offset = address.indexOf("://");
		if (offset < 0) {
			sb.append("http://");
		}
		sb.append(address);
		if (rest != null) {
			int pathSearchStart = (offset < 0) ? 0 : offset + 3;
			if (address.indexOf("/", pathSearchStart) < 0) {
				sb.append(rest);
				return sb.toString();
			}
		}
		if (!address.endsWith("/")) {
			sb.append("/");
		}
		return sb.toString();
	}

	public static ServerAddress createServer(String value) {
		ServerAddress server = new ServerAddress(value);
		// Port 443 is used whenever ServerAddress reports no valid port in the value.
		if (!server.hasValidPort()) {
			server.setPort(443);
		}
		return server;
	}

	protected static String buildLocalizedUrl(String address, String path, String rest, String lang) {
		String url = buildUrl(address, path, rest);
		return new StringBuilder().append(url).append("?").append("lang").append("=").append(
				Strings.isEmpty(lang) ? "en" : lang).toString();
	}

	protected static String resolveUrl(String src, URL baseUrl) {
		if (Strings.isEmpty(src)) {
			return null;
		}
		String result = null;
		if (baseUrl != null) {
			try {
				URL url = new URL(src);
				if (!Strings.isEmpty(url.getHost())) {
					result = new URL(baseUrl.getProtocol(), baseUrl.getHost(), url.getPort(),
							url.getFile()).toString();
				}
			} catch (MalformedURLException ex) {
			}
		}
		return result != null ? result : src;
	}

	protected static void reportError(ErrorListener listener, ErrorType errorType) {
		// A null listener is ignored.
		if (listener != null) {
			listener.onError(errorType);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Private members
	// -------------------------------------------------------------------------------------------

	private static final String DEFAULT_TWO = "https://content.app.example";
	/**
	 * These stay null until setListener receives a RouteSpec; each getter then treats a null or
	 * empty value as a signal to use its built-in host.
	 */
	protected static String loginHost;
	protected static String webHost;
	protected static URL webUrl;
	protected static String profileHost;
	private static String searchHost;
	protected static String contentPath;
	/**
	 * Returned by getIndices and getPorts in this order.
	 */
	protected static final int[] ports = new int[]{443, 28225, 80};
	private static String repHost;

	/**
	 * Set by setKey; getSelected uses it only when the alternate profile host is empty.
	 */
	protected String configuredProfileHost;
	protected ServerAddress[] servers = new ServerAddress[0];
}
