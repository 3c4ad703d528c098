package lib.shared.invites

/**
 * Outcome of one invitation send (InviteSender): whether it went out, and the text the screen shows
 * for it.
 */
class InviteResult(val isSuccess: Boolean, val message: String?)
