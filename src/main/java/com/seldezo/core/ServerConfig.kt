package com.seldezo.core

import app.collections.RouteSpec

/** The alternate server config as the search screens read it: the server address to use. */
class ServerConfig(route: RouteSpec) : ConfigResponse(route) {
	/** The alternate server's address, or null. */
	fun getAddress(): String? = getSearchAddress()

	companion object {
		@JvmStatic
		fun parse(text: String?): ServerConfig? = RouteSpec.parse(text, true)?.let { ServerConfig(it) }
	}
}
