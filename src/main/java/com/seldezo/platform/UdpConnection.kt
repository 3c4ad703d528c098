/*
 * Sends datagrams to one remote address and receives them from any sender over a DatagramSocket,
 * recording problems in a last-error string. openSocket creates an owned socket with a 5000 ms
 * receive timeout, or the second constructor shares another UdpConnection's socket without owning
 * it. setAddress resolves the destination that writeFrame sends to. read fills a new 1000-byte
 * buffer and returns null on timeout, failure, empty data, or once stopReading or close has set
 * closing. Those two methods also send a one-byte datagram to the socket's own local address and
 * port, so a receive that returns it yields null.
 */
package com.seldezo.platform

import app.transport.InboundChunk
import app.transport.ServerAddress
import app.transport.DatagramTransport
import com.seldezo.client.core.Logger
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException

open class UdpConnection : DatagramTransport {
    private var socket: DatagramSocket? = null
    private var destination: InetAddress? = null
    private var address: ServerAddress? = null
    private var port: Int = 0
    /**
     * False when the socket is shared from another connection; close then leaves that socket open
     * for its owner.
     */
    private var ownsSocket = true
    /**
     * True only after openSocket creates the socket; it gates the self-addressed datagram in close
     * and stopReading.
     */
    private var listening = false
    private var closing = false
    private var error: String? = null

    /** The last error (e.g. "Invalid address"), or null. */
    override fun getLastError(): String? = this.error

    constructor()

    /**
     * other must be a UdpConnection or the cast throws ClassCastException. Only its socket is
     * shared, not its destination or flags.
     */
    constructor(other: DatagramTransport?) {
        if (other != null) {
            this.ownsSocket = false
            this.socket = (other as UdpConnection).socket
        }
    }

    override fun openSocket(port: Int): Boolean {
        error = null
        // With a shared or already open socket nothing is created, and the result only reports
        // whether a socket exists.
        if (ownsSocket && socket == null) {
            closing = false
            var p = port
            // Ports outside 1..65535 become 0, so 70000 or -1 binds any free port, which
            // getLocalPort then reports.
            if (p < 1 || p > 0xffff) p = 0
            try {
                val socket = if (p > 0) DatagramSocket(p) else DatagramSocket()
                // With no datagram within 5000 ms, receive throws SocketTimeoutException and read
                // returns null with an error.
                socket.soTimeout = 5000
                this.socket = socket
                listening = true
            } catch (_: Exception) {
                error = "Can't start listening"
            }
        }
        return socket != null
    }

    override fun getLocalPort(): Int {
        return socket?.localPort ?: 0
    }

    override fun close() {
        error = null
        if (listening) {
            val socket = this.socket
            if (socket != null && listening) {
                // closing is set before the send, so read discards the self-addressed byte.
                closing = true
                val b = byteArrayOf(0)
                val port = socket.localPort
                if (port != -1) {
                    val p = DatagramPacket(b, 0, 1, socket.localAddress, port)
                    try {
                        socket.send(p)
                    } catch (_: Throwable) {
                    }
                }
            }
        }
        val socket = this.socket
        this.socket = null
        // Only an owner disconnects and closes the socket; a shared socket is just dropped from
        // this connection.
        if (ownsSocket && socket != null) {
            socket.disconnect()
            socket.close()
        }
        this.destination = null
        this.port = 0
        this.listening = false
        // Ownership resets, so a later openSocket call can open a fresh socket.
        ownsSocket = true
    }

    override fun stopReading() {
        val socket = this.socket
        if (socket != null && listening) {
            // Sets closing as close does. Reads then return null until openSocket opens a new
            // socket.
            closing = true
            val b = byteArrayOf(0)
            val port = socket.localPort
            if (port != -1) {
                val p = DatagramPacket(b, 0, 1, socket.localAddress, port)
                try {
                    socket.send(p)
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun getLocalAddress(): ServerAddress? {
        val socket = this.socket
        if (socket != null) {
            val address = socket.localAddress
            var sa: ServerAddress? = null
            if (address != null) {
                try {
                    sa = ServerAddress(address.hostAddress, true)
                } catch (_: Throwable) {
                }
            }
            if (sa != null) {
                sa.port = this.socket?.localPort ?: 0
                return sa
            }
        }
        return null
    }

    override fun getRemoteAddress(): ServerAddress? {
        return address
    }

    override fun read(): InboundChunk? {
        error = null
        val socket = this.socket
        if (socket != null) {
            // A fresh buffer per call keeps a returned chunk intact after later reads. Datagrams
            // longer than 1000 bytes are truncated by receive.
            val buffer = ByteArray(1000)
            val p: DatagramPacket
            try {
                // receive replaces the packet's address and port with the sender's, so destination
                // and port do not filter incoming data.
                p = DatagramPacket(buffer, 0, buffer.size, destination, port)
                socket.receive(p)
            } catch (t: Throwable) {
                error = "Can't read data (${t.javaClass}; ${t.message})"
                return null
            }

            val offset = p.offset
            val length = p.length

            // The closing check follows the receive, so the wake-up byte and anything else
            // received after stopReading or close are dropped.
            if (closing || offset < 0 || length <= 0) {
                return null
            }

            var source: ServerAddress? = null
            val address = p.address
            if (address != null) {
                try {
                    source = ServerAddress(address.hostAddress, true)
                } catch (_: Throwable) {
                }
            }
            if (source != null) {
                source.port = p.port
            }

            return InboundChunk(buffer, offset, length, source)
        } else {
            error = "Not listening"
        }
        return null
    }

    override fun setAddress(address: ServerAddress?) {
        error = null
        if (address != null && address.isValid) {
            try {
                // An unresolvable host clears destination and sets an error, while port and
                // address are still updated.
                destination = InetAddress.getByName(address.host)
            } catch (_: UnknownHostException) {
                destination = null
                error = "Invalid address"
            }
            port = address.port
            this.address = address
        } else {
            // A null or invalid address leaves destination, port and address unchanged.
            error = "Invalid address"
        }
    }

    override fun isOpen(): Boolean {
        return socket != null
    }

    override fun writeFrame(data: ByteArray?, offset: Int, length: Int): Boolean {
        error = null
        val socket = this.socket
        if (socket == null) {
            error = "Not connected"
            return false
        } else if (data == null || offset < 0 || length <= 0 || length > data.size - offset) {
            error = "Invalid data"
            return false
        }

        // destination is set only by a setAddress whose host resolved; otherwise the send is
        // skipped.
        if (destination != null) {
            val p = DatagramPacket(data, offset, length, destination, port)
            try {
                socket.send(p)
                return true
            } catch (_: IOException) {
                error = "Can't send data"
            }
        } else error = "Unknown destination"

        return false
    }

    override fun setExpeditedForwarding(on: Boolean) {
        val socket = this.socket
        if (socket != null) {
            // 184 (0xB8) is the DSCP expedited forwarding class
            var value = 0
            if (on) value = 184
            try {
                socket.trafficClass = value
                // The value read back is logged because the platform may not apply the requested
                // class.
                Logger.logInfo("New UDP socket class: " + socket.trafficClass)
            } catch (e: SocketException) {
                ServiceLocator.getFileStore().error("Failed to set socket read timeout", e)
            }
        }
    }
}
