package shared.common.status

/**
 * The user's presence status, as ClientSession sends it to the server (STATUS_OFFLINE,
 * STATUS_ONLINE, STATUS_BUSY); ClientEventListener.onStatusChanged reports a change from one to
 * another.
 */
enum class Status(val code: Int) {
    OFFLINE(0),
    ONLINE(2),
    BUSY(3)
}
