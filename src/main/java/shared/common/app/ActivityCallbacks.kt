package shared.common.app

/**
 * The owner of the callbacks a client request makes back to the screens: the application, which
 * screens pass along with a request (TalkOptionsMenu's channel alert level) so its result reaches
 * the app and not a screen that may be gone.
 */
interface ActivityCallbacks
