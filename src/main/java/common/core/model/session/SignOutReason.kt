package common.core.model.session

/**
 * Why a session signs out (the counterpart of com.seldezo.ui.SignInReason): the text is the name
 * reported for it.
 */
sealed class SignOutReason(private val label: String) {
    /** The app is left while its sign-out-on-exit setting is on. */
    object Exit : SignOutReason("exit")

    override fun toString(): String = label
}
