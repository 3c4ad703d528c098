/*
 * Enumerates contact actions; NewsBotContact builds its offered list from values() in this
 * declaration order, minus one entry.
 */
package app.contacts

/**
 * Actions that can be offered for a contact.
 */
enum class ContactAction {
    SEND_ALERT,
    RENAME,
    INVITE,
    LEAVE,
    DISCONNECT,
    TRUST,
    BLOCK,
    KICK,
    GAG,
    UNGAG,
    RATE_LAST,
    TRUST_LAST,
    BLOCK_LAST,
    KICK_LAST,
    GAG_LAST,
    UNGAG_LAST,
    MUTE,
    MUTE_SENDER,
    SEND_LOCATION,
    DEFAULT_CONTACT,
    REPORT,
    REPUTATION,
    QR,
    DIRECT_VOICE_MESSAGE,
    DIRECT_NON_VOICE_MESSAGE,
    FAVORITE,
    UNFAVORITE,
}
