/*
 * USER gets a user invite; every other value, here CHANNEL, gets a channel invite.
 */
package app.invite

public enum class InviteType {
  USER, CHANNEL
}
