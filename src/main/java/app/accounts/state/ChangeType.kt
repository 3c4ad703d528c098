/*
 * Sealed root for the modes used by AccountVisibility and runWhenReady.
 */
package app.accounts.state

sealed class ChangeType
