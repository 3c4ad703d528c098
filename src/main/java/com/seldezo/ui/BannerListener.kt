package com.seldezo.ui

import com.seldezo.ui.banner.BannerController as BannerLayout

/**
 * Notified on banner changes; the banner passed may be null.
 */
interface BannerListener {
	fun onBannerChanged(banner: BannerLayout?)
}
