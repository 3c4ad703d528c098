/*
 * Holds the server configuration: the web address, login and supernode addresses, network, update
 * address and realm, plus alternate hosts kept in the companion. The no-argument constructor loads
 * the bundled servers.config asset and falls back to the copy stored under "servers" when load
 * rejects the asset. load accepts JSON only when it has a network, logins and at least one
 * supernode. downloadConfig requests a config over HTTP through ServerConfigCallback, and
 * onConfigDownloadFailed can retry once against an alternate domain. When workNetwork is set, most
 * URL getters pass their address through applyAlternateUrl.
 */
package com.seldezo.platform

import app.collections.ErrorListener
import app.collections.ErrorType
import app.collections.RouteSpec
import app.collections.StringUtils
import app.transport.ServerAddress
import app.util.BufferPool
import com.seldezo.client.core.AlternateServerResolver
import com.seldezo.client.core.Logger
import com.seldezo.ui.SeldezoBase
import org.apache.commons.validator.routines.InetAddressValidator
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL

class ServerConfig : ServerEndpoints {
	override fun hasNetwork(): Boolean {
		return !MediaUtils.isEmpty(network)
	}
	override fun getUpsellUrl(serverName: String?): String? {
		return ServerEndpoints.buildContentUrl("https://content.example", contentPath, "/consumerupsell/" + serverName)
	}
	/**
	 * Adds deviceName and theme after the localized URL, each as '&name=value'; for example, theme
	 * 2 ends the URL with '&theme=2'.
	 */
	override fun getUpsellContentUrl(language: String?, deviceName: String?, theme: Int): String {
		val builder = StringBuilder()
		builder.append(ServerEndpoints.buildLocalizedUrl("https://content.example", contentPath, "/consumerupsell/content.json", language)).append("&").append("deviceName").append("=")
		builder.append(deviceName).append("&").append("theme").append("=")
		return builder.append(theme).toString()
	}
	/**
	 * An empty user reports ERROR_VALIDATION without making a request. Otherwise the user value
	 * serves as the base URL of the request, workNetwork is set from the known-domain check before
	 * the request starts, and both retryHttp and tryAlternate are true.
	 */
	override fun downloadConfig(user: String?, callback: ErrorListener?) {
		if (MediaUtils.isEmpty(user)) {
			ServerEndpoints.notifyError(callback, ErrorType.ERROR_VALIDATION)
		}
		else {
			workNetwork = isKnownDomain(user)
			requestConfig(user, callback, true, true, this)
		}
	}
	/**
	 * A null alternate clears every alternate field, including the shared webHost and webUrl; a
	 * malformed web address keeps webHost but leaves webUrl null. These fields are static, so the
	 * change affects every instance.
	 */
	override fun setAlternateServers(alternate: RouteSpec?) {
		loginHost = alternate?.getCurrentItem()
		val address: String? = alternate?.getUrl()
		ServerEndpoints.webHost = address
		val url: URL? = if (address != null) {
			try {
				URL(address)
			} catch (e: MalformedURLException) {
				null
			}
		}
		else {
			null
		}
		ServerEndpoints.webUrl = url
		profileHost = alternate?.getPath()
		contentPath = alternate?.getCode()
		if (alternate == null) {
			AppGlobals.getLogger().info("Resetting alternate servers")
		}
		else {
			Logger.logInfo("Setting alternate servers: login host [" + loginHost + "], web addr [" + ServerEndpoints.webHost +
					"], profile host [" + profileHost + "], content addr [" + contentPath + "]")
		}
	}
	override fun isOem(): Boolean {
		return true
	}
	/**
	 * Returns a shallow copy, so callers cannot replace entries; the ServerAddress objects
	 * themselves are shared. getSupernodes, by contrast, returns the stored array itself.
	 */
	override fun getLogins(): Array<ServerAddress>? {
		return logins?.clone()
	}
	override fun getSupernodes(): Array<ServerAddress>? {
		return servers
	}
	override fun getWebUrl(): String? {
		return if (workNetwork) ServerEndpoints.applyAlternateUrl(http, ServerEndpoints.webUrl) else http
	}
	override fun getRealm(): String? {
		return realm
	}
	override fun isBuiltIn(): Boolean {
		return builtIn
	}
	override fun getPorts(): IntArray {
		return ServerConfig.ports
	}
	override fun getBluetoothDeviceListUrl(): String? {
		return ServerEndpoints.buildContentUrl("https://content.example", contentPath, "/bluetoothle/list")
	}
	override fun getWebAddress(): String {
		return http
	}
	override fun isWorkNetwork(): Boolean {
		return workNetwork
	}
	override fun isRealmEmpty(): Boolean {
		return MediaUtils.isEmpty(realm)
	}
	override fun getNetwork(): String {
		return network
	}
	/**
	 * Returns an address only on a work network with a login host set by setAlternateServers;
	 * otherwise returns null.
	 */
	override fun getAlternateLogins(): Array<ServerAddress>? {
		if (workNetwork) {
			val temp = loginHost
			if (temp != null) {
				return arrayOf<ServerAddress>(ServerEndpoints.parseAddress(temp))
			}
		}
		return null
	}
	override fun hasStoredConfig(): Boolean {
		return AppStorage.getInstance().containsKey("servers")
	}
	/**
	 * Casts the config value to Int, so a value of any other type throws ClassCastException.
	 */
	override fun getServerOption(): Int {
		return AppGlobals.getConfig().clientListeningPort().value as Int
	}
	/**
	 * Uses the first non-empty value among the alternate profile host, configuredProfileHost and a
	 * fixed default, then sets port 443 when the port is missing or invalid.
	 */
	override fun getProfileServer(): ServerAddress {
		var server = profileHost
		if (MediaUtils.isEmpty(server)) {
			server = configuredProfileHost
		}
		if (MediaUtils.isEmpty(server)) {
			server = "profiles.servers-two.example"
		}
		val result = ServerAddress(server)
		if (!result.hasValidPort()) {
			result.setPort(443)
		}
		return result
	}
	/**
	 * After load, http is either empty or ends with '/', so the query is appended to the web root,
	 * or stands alone when http is empty.
	 */
	override fun getForgotPasswordUrl(): String? {
		val address = http + "?forgot_password=1"
		return if (workNetwork) ServerEndpoints.applyAlternateUrl(address, ServerEndpoints.webUrl) else address
	}
	/** The problem report address, on the network's web address. */
	override fun getUrl(): String? {
		val address = http + "report/"
		return if (workNetwork) ServerEndpoints.applyAlternateUrl(address, ServerEndpoints.webUrl) else address
	}
	override fun getUpdateUrl(): String? {
		return if (workNetwork) ServerEndpoints.applyAlternateUrl(updateAddr, ServerEndpoints.webUrl) else updateAddr
	}
	override fun getWebHost(): String? {
		return StringUtils.extractHost(http)
	}
	override fun getSupportUrl(): String? {
		return if (workNetwork) ServerEndpoints.applyAlternateUrl("https://support.servers-one.example/", ServerEndpoints.webUrl) else "https://support.servers-one.example/"
	}
	override fun deleteStoredConfig() {
		AppStorage.getInstance().remove("servers")
	}
	override fun storeConfig(config: String?) {
		AppStorage.getInstance().putString("servers", config)
	}
	private var realm: String? = null // null if the config has no realm, empty for a known domain
	private var builtIn = false
	/**
	 * Set by load from the realm or the known-domain check, and by downloadConfig before a
	 * request; it decides whether getters apply alternate URLs and whether a failed download tries
	 * an alternate.
	 */
	internal var workNetwork = false
	private var logins: Array<ServerAddress>? = null
	private var updateAddr = ""
	private var network = ""
	private var http = ""
	/**
	 * Reads the asset with one read of available() bytes. Any error leaves configuration empty,
	 * which parseJson turns into null and load then rejects.
	 */
	constructor() {
		var configuration = ""
		var stream: InputStream? = null
		try {
			stream = SeldezoBase.getInstance().assets.open("servers.config")
			val bytes = BufferPool.allocate(stream.available())
			val read = stream.read(bytes)
			if (read > 0) {
				configuration = String(bytes, 0, read, Charsets.UTF_8)
			}
		} catch (e: Throwable) {
		}
		MediaUtils.closeQuietly(stream)
		val loaded: Boolean
		if (!load(parseJson(configuration))) {
			AppGlobals.getLogger().info("(OEM) Failed to load a built-in config")
			loaded = false
		}
		else {
			AppGlobals.getLogger().info("(OEM) Loaded built-in config")
			loaded = true
			builtIn = true
			// The bundled text is stored on the worker thread only when nothing is stored under
			// "servers", so an existing stored config is not overwritten.
			if (!hasStoredConfig()) {
				val builtInConfig = configuration
				PowerManagerImpl.getInstance().getWorker().post { storeConfig(builtInConfig) }
			}
		}
		// Fallback to the stored text; builtIn stays false whether this load succeeds or fails.
		if (!loaded) {
			if (!load(parseJson(AppStorage.getInstance().getString("servers")))) {
				AppGlobals.getLogger().info("(OEM) Failed to load a downloaded config")
			}
			else {
				AppGlobals.getLogger().info("(OEM) Loaded a downloaded config")
				builtIn = false
			}
		}
	}
	/**
	 * The result of load is discarded, so the constructor does not report whether the config was
	 * accepted.
	 */
	constructor(config: String?) {
		load(parseJson(config))
	}
	/**
	 * Null JSON returns false without changing anything; any other JSON overwrites every field,
	 * even when the final check fails.
	 */
	private fun load(json: JSONObject?): Boolean {
		if (json == null) {
			return false
		}
		val web = normalizeServer(json.optString("web"))
		http = web ?: ""
		// A "logins" array takes precedence; the single "login" string is used only when
		// parseAddresses returns null and that address has a host.
		var result: Array<ServerAddress>? = BufferPool.parseAddresses(json, "logins")
		if (result == null) {
			val login = json.optString("login")
			if (login.length > 0) {
				val address = ServerAddress(login)
				if (address.hasHost()) {
					result = arrayOf<ServerAddress>(address)
				}
			}
		}
		// Each address without a valid port gets 443, so a login given as a bare host ends up with
		// port 443.
		if (result != null) {
			for (addr in result) {
				if (!addr.hasValidPort()) {
					addr.setPort(443)
				}
			}
		}
		logins = result
		servers = BufferPool.parseAddresses(json, "supernodes")
		network = json.optString("network")
		updateAddr = json.optString("update")
		// has() keeps a missing realm (null) apart from an empty one.
		if (json.has("realm")) {
			realm = json.optString("realm")
		}
		else {
			realm = null
		}
		val domain = json.optString("domain")
		// A known domain without an explicit realm gets an empty realm
		if (realm == null && BufferPool.indexOf(knownDomains, domain) > -1) {
			realm = ""
			workNetwork = true
		}
		else {
			workNetwork = SeldezoPortable.isWorkRealm(realm)
		}
		// For example, a config with a network and two logins but zero supernodes fails this
		// check.
		return !MediaUtils.isEmpty(network) && logins != null && (servers?.size ?: 0) > 0
	}
	companion object {
		@JvmField
		val knownDomains = arrayOf<String>("servers-one.example", "servers-two.example", "servers-three.example")

		/**
		 * Decodes the chunks as JSON and loads them into config. On success, the re-serialized
		 * JSON text, not the raw bytes, goes to callback.onMessage. Returns true only when load
		 * accepted the config, and a null callback is allowed.
		 */
		@JvmStatic
		fun onConfigDownloaded(url: String?, callback: ErrorListener?, data: Array<ByteArray>?, config: ServerConfig): Boolean {
			AppGlobals.getLogger().info("(OEM) Downloaded a config")
			val json = parseJson(StringUtils.decodeChunks(data))
			var result = false
			if (json != null) {
				val text = json.toString()
				if (MediaUtils.isEmpty(text)) {
					AppGlobals.getLogger().error("(OEM) Config is empty", null)
				}
				else if (!config.load(json)) {
					AppGlobals.getLogger().error("(OEM) Failed to load the config", null)
				}
				else {
					AppGlobals.getLogger().info("(OEM) Loaded config")
					callback?.onMessage(text)
					result = true
				}
			}
			return result
		}

		/**
		 * Returns false unless tryAlternate is set, config is on a work network and an alternate
		 * URL can be built. The retry it starts passes tryAlternate as false, so a second failure
		 * ends here.
		 */
		@JvmStatic
		fun onConfigDownloadFailed(url: String?, callback: ErrorListener?, code: Int, message: String?, retryHttp: Boolean, tryAlternate: Boolean, config: ServerConfig): Boolean {
			Logger.logError("(OEM) Failed to download a config from " + url + " (" + code + "; " + message + ")", null)
			if (!tryAlternate || !config.workNetwork) {
				return false
			}
			AppGlobals.getLogger().info("(OEM) Trying to download alternate config")
			var alternateUrl: String? = null
			// The resolved domain replaces a known domain inside the failed URL's host.
			val alternate = AlternateServerResolver.resolve(config, null)
			if (alternate == null) {
				AppGlobals.getLogger().error("(OEM) Failed to get alternate config", null)
				return false
			}
			AppGlobals.getLogger().info("(OEM) Downloaded alternate config")
			val domain = alternate.getDomain()
			if (domain == null) {
				AppGlobals.getLogger().error("(OEM) Alternate config does not contain the domain name", null)
				return false
			}
			if (!MediaUtils.isEmpty(url) && !MediaUtils.isEmpty(domain)) {
				try {
					val address = URL(url)
					val host = address.host
					if (host != null) {
						// Replace the first known domain found in the host with the alternate domain
						for (known in knownDomains) {
							// A known domain equal to the alternate domain is skipped. For
							// example, host 'cfg.K' with known domain K and alternate domain D
							// becomes 'cfg.D', and the scheme, port and path are kept.
							val index = if (StringUtils.compareIgnoreCase(known, domain) != 0) StringUtils.indexOfIgnoreCase(host, known) else -1
							val replaced: String? = if (index >= 0) {
								host.substring(0, index) + domain + host.substring(known.length + index)
							}
							else {
								null
							}
							if (replaced != null) {
								alternateUrl = URL(address.protocol, replaced, address.port, address.file).toString()
								break
							}
						}
					}
				} catch (e: Throwable) {
				}
			}
			// A malformed URL, or a host with no known domain, leaves alternateUrl null.
			if (alternateUrl == null) {
				return false
			}
			requestConfig(alternateUrl, callback, retryHttp, false, config)
			return true
		}

		/**
		 * Each call creates a fresh HttpClient with a 30-second timeout, and ServerConfigCallback
		 * receives the response along with the flags and config. The file path is appended
		 * directly, so a base 'B/' gives 'B/download/android-servers.config'.
		 */
		@JvmStatic
		internal fun requestConfig(url: String?, callback: ErrorListener?, retryHttp: Boolean, tryAlternate: Boolean, config: ServerConfig) {
			val configCallback = ServerConfigCallback(url, callback, config, retryHttp, tryAlternate)
			val HTTP = HttpClient()
			HTTP.setTimeoutMillis(30000)
			HTTP.setListener(configCallback)
			val next = url + "download/android-" + "servers.config"
			Logger.logInfo("Downloading " + next)
			HTTP.getAsync(next, null, true, true, null)
		}

		/**
		 * Empty or invalid text yields null instead of throwing, and load treats null as a
		 * rejection.
		 */
		@JvmStatic
		internal fun parseJson(config: String?): JSONObject? {
			if (MediaUtils.isEmpty(config)) {
				return null
			}
			return try {
				JSONObject(config)
			} catch (e: JSONException) {
				null
			}
		}

		/**
		 * True only for a non-empty string with no '.', '/' or ':', such as 'node7'; 'node7:80'
		 * and 'a.b' both give false.
		 */
		@JvmStatic
		fun isBareHost(url: String?): Boolean {
			if (url == null || MediaUtils.isEmpty(url)) {
				return false
			}
			if (!url.contains(".") && !url.contains("/")) {
				if (url.contains("://")) {
					return false
				}
				val colons = StringUtils.countChar(url, ':')
				if (colons == 1) {
					return false
				}
				return colons <= 1
			}
			return false
		}

		@JvmStatic
		fun isKnownDomain(address: String?): Boolean {
			if (address == null) {
				return false
			}
			val trimmed = address.trim { it <= ' ' }
			try {
				if (URL(if (trimmed.contains("://")) trimmed else "http://" + trimmed).host == null) {
					return false
				}
				for (domain in knownDomains) {
					if (StringUtils.indexOfIgnoreCase(trimmed, domain) >= 0) {
						return true
					}
				}
			} catch (e: Throwable) {
			}
			return false
		}

		/**
		 * Turns a configured web value into an absolute URL ending in '/'. A bare name such as
		 * 'node7' first gets '.' plus the default domain appended. A value without a scheme gets
		 * http when its host is an IP literal and https otherwise, while a value with a scheme
		 * keeps it. A null from normalizeUrl, an empty host or a parse failure gives null, which
		 * load stores as an empty http.
		 */
		@JvmStatic
		fun normalizeServer(server: String?): String? {
			if (server == null) {
				return null
			}
			val trim = server.trim { it <= ' ' }
			val addr = StringUtils.normalizeUrl(if (isBareHost(trim)) trim + "." + "servers-one.example" else trim) ?: return null
			val hasScheme = addr.contains("://")
			val next: String = try {
				var url = URL(if (!hasScheme) "http://" + addr else addr)
				if (!hasScheme) {
					val host = url.host
					if (MediaUtils.isEmpty(host)) {
						return null
					}
					// Plain IP addresses use HTTP, host names use HTTPS
					val scheme = if (InetAddressValidator().isValid(StringUtils.stripBrackets(host))) "http" else "https"
					url = URL(scheme, host, url.port, url.file)
				}
				url.toString()
			} catch (e: Throwable) {
				return null
			}
			// The trailing slash lets callers append paths such as 'report/' directly.
			return if (!next.endsWith("/")) next + "/" else next
		}

		/**
		 * Alternate hosts live in the companion, so setAlternateServers on one instance affects
		 * every ServerConfig.
		 */
		private var loginHost: String? = null
		private var webHost: String? = null
		private var webUrl: URL? = null // alternate web URL
		private var profileHost: String? = null // A host name for loading user profiles
		private var contentPath: String? = null // alternate content address
		private val ports = intArrayOf(28225, 443, 110, 1080)
	}
}
