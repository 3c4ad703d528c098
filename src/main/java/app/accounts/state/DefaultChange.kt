/*
 * Mode under which AccountVisibility also checks the default-account setting.
 */
package app.accounts.state

object DefaultChange : ChangeType()
