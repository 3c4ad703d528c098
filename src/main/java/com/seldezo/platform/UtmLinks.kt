/*
 * Appends tracking query parameters to a URL for a given source, and returns an empty string for a
 * null URL.
 */
package com.seldezo.platform

import android.net.Uri

class UtmLinks {
    companion object {
        @JvmStatic
        fun addUtmParams(url: String?, source: String): String {
            if (url == null) return ""
            var campaignId = ""
            if (!Strings.isEmpty(campaignId)) campaignId = "&utm_term=$campaignId"
            // Picks "&" when the URL already contains "?", so "p?q=1" continues its query while
            // "p" starts one. Only the device description is percent-encoded; the version name and
            // source are inserted exactly as given.
            return url + (if (url.contains("?")) "&" else "?") +
                "utm_medium=app" +
                "&utm_source=android" +
                campaignId +
                "&utm_content=" + AppVersion.getVersionName() +
                "&utm_campaign=" + source +
                "&device_model=" + Uri.encode(DeviceInfo.getDeviceDescription())
        }
    }
}
