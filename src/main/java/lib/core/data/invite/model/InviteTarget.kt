package lib.core.data.invite.model

/**
 * Whom an invitation is for: USER is a person invited to the network from the address book.
 */
enum class InviteTarget {
    USER
}
