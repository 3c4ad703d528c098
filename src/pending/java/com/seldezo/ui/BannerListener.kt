package com.seldezo.ui

/**
 * Notified on banner changes; the banner passed may be null.
 */
interface BannerListener {
	fun onBannerChanged(banner: BannerLayout?)
}
