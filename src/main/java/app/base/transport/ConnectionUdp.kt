package app.base.transport

/**
 * Link modes a request passes to createUdpConnection (RequestLoop; UdpConnection takes it as its
 * mode): DEFAULT (0) lets the link go over UDP when the supernode client offers it, TCP_ONLY (1)
 * keeps it on the reliable stream (emergency sends and dispatch calls use it).
 */
object ConnectionUdp {
    object Mode {
        const val DEFAULT = 0
        const val TCP_ONLY = 1
    }
}
