package com.seldezo.platform

/** Links from the app to web pages, tagged with where in the app they were opened. */
object UrlBuilder {

    /**
     * The page named page on the network's web server (https:// is added to a bare host), tagged
     * with page as the link source.
     */
    @JvmStatic
    fun build(server: String?, page: String): String {
        val base = server?.trim().orEmpty()
        val withScheme = if (base.contains("://")) base else "https://$base"
        val url = (if (withScheme.endsWith("/")) withScheme else "$withScheme/") + page
        return UtmLinks.addUtmParams(url, page)
    }

    /** url tagged with source as the link source. */
    @JvmStatic
    fun addSource(url: String?, source: String): String = UtmLinks.addUtmParams(url, source)
}
