/*
 * Change mode that AccountVisibility always treats as visible.
 */
package app.accounts.state

object ResetChange : ChangeType()
