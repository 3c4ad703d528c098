package shared.lib.model.signin

import com.seldezo.client.core.ClientSession

/**
 * Where a sign-in screen was opened from: the app's own sign-in, adding an account, or a given
 * (preset) account. It decides whether the screen may be left back into the app and which
 * network the sign-in is for.
 */
interface SigninSource {

    /** Whether Back may leave the sign-in into the app. */
    fun isCancelable(session: ClientSession?): Boolean

    /** The network URL the sign-in is fixed to, or null when the user picks one. */
    fun getNetworkUrl(session: ClientSession?): String?
}
