/*
 * Holds the current environment mode and opens sign-in, with or without mesh.
 */
package app.ui.mode

interface UiModeStore {
    var mode: EnvironmentCallback
    fun openSignin(isMesh: Boolean)
}
