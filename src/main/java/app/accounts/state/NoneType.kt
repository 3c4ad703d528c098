/*
 * Account-less target; ContactDisplay uses the main profile while connected.
 */
package app.accounts.state

object NoneType : TargetType()
