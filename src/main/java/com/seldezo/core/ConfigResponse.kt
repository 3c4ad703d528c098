package com.seldezo.core

import app.collections.RouteSpec

/**
 * An alternate server config as downloaded (the "c/d/u/w" route record, see [RouteSpec.parse]):
 * the alternate domain, the config URL and the servers to use instead, first one current.
 */
open class ConfigResponse(internal val route: RouteSpec) {
	/** The server to search (channels, contacts) on instead, or null when the record lists none. */
	fun getSearchAddress(): String? = route.getCurrentItem()

	fun getDomain(): String? = route.getDomain()

	fun getUrl(): String? = route.getUrl()

	fun getCode(): String? = route.getCode()

	/** Moves to the next listed server; false when there is none. */
	fun next(): Boolean {
		if (!route.hasMoreItems()) {
			return false
		}
		route.advance()
		return route.getCurrentItem() != null
	}

	companion object {
		/** Null when the text is not a route record. */
		@JvmStatic
		fun parse(text: String?): ConfigResponse? = RouteSpec.parse(text, true)?.let { ConfigResponse(it) }
	}
}
