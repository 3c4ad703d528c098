/*
 * Stateless TargetType that ContactDisplay handles through its fallback branches.
 */
package app.accounts.state

object ClearType : TargetType()
