package app.shared.common

import java.net.URL

/**
 * Short names of custom networks. A network given by its bare name lives at
 * "<name>.corp.example" (see the QR sign-in in QRCodeCaptureActivity), so the name shown for a
 * network URL is its host without that suffix; any other host is shown as it is.
 */
object NetworkNames {
    private const val SUFFIX = ".corp.example"

    @JvmStatic
    fun fromUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val host = try {
            URL(if (url.contains("://")) url else "http://$url").host
        } catch (t: Throwable) {
            null
        }
        if (host.isNullOrEmpty()) return url
        return if (host.length > SUFFIX.length && host.endsWith(SUFFIX, ignoreCase = true))
            host.substring(0, host.length - SUFFIX.length)
        else
            host
    }
}
