/*
 * Callback fired when the displayed banner changes, and the banner may be null.
 */
package com.seldezo.ui

import com.seldezo.ui.banner.BannerController

interface BannerListener {
	fun onBannerChanged(banner: BannerController?)
}
