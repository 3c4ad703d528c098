package app.ui.mode

/**
 * How the app's UI runs: the full app, or the fast sign-in flow on a shared device (set by the
 * Zenvovo MDA plugin once it subscribes).
 */
enum class UiMode {
    Full,
    FastZwSignInOnSharedDevice
}

/**
 * UiModeStore and UiModeStoreImpl name the mode's type EnvironmentCallback; it is UiMode (the
 * plugin sets the store's mode to UiMode.FastZwSignInOnSharedDevice).
 */
typealias EnvironmentCallback = UiMode
