/*
 * Provides a blocking TCP or TLS client connection that reports failures through a per-call error
 * string rather than exceptions. connect creates a plain socket, or a TLS socket whose trust
 * checks go to SeldezoTrustManager, connects with a 20000 ms timeout and opens both streams. The
 * connection counts as open only while the socket and both streams are set. write sends in chunks
 * of at most 2048 bytes and registers the socket with a reaper that all instances share around
 * each chunk.
 */
package com.seldezo.platform

import app.transport.Connection
import app.transport.ServerAddress
import com.seldezo.client.core.Logger
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager

open class TcpConnection : Connection {
    private var socket: Socket? = null
    private var input: InputStream? = null
    private var output: OutputStream? = null
    private var error: String? = null
    private var address: ServerAddress? = null
    private var sslFailed = false

    /**
     * Each instance takes the next companion counter value, starting at 1, which toString prints
     * as #1, #2 and so on.
     */
    private var id: Long = ++idCounter

    override fun connect(address: ServerAddress?): Boolean {
        var socket: Socket? = null
        // The error and the TLS flag are reset first, so getErrorMessage and isSslFailed describe
        // this attempt.
        error = null
        this.address = address
        sslFailed = false
        if (address != null && address.isValid) {
            var sa: InetSocketAddress? = null
            try {
                sa = InetSocketAddress(address.host, address.port)
            } catch (_: Throwable) {
            }
            if (sa != null) {
                try {
                    if (address.isSecure) {
                        val trustManager: TrustManager = SeldezoTrustManager(address.label)
                        val sslContext: SSLContext = SSLContext.getInstance("TLS")
                        sslContext.init(null, arrayOf(trustManager), null)
                        socket = sslContext.socketFactory.createSocket()
                    } else {
                        socket = Socket()
                    }
                    // Storing the socket before connect lets close reach it while connect waits up
                    // to 20000 ms.
                    this.socket = socket
                    socket.connect(sa, 20000)
                    socket.tcpNoDelay = true
                } catch (t: Throwable) {
                    error = "can't connect: " + t.message
                    socket = null
                }
                if (socket != null) {
                    try {
                        this.socket = socket
                        this.output = socket.getOutputStream()
                        this.input = socket.getInputStream()
                    } catch (t: Throwable) {
                        // Only an SSLException while opening the streams sets sslFailed; failures
                        // during connect leave it false.
                        if (t is SSLException) sslFailed = true
                        error = "can't connect: can't open IO streams: " + t.message
                    }
                }
            } else {
                error = "can't connect: can't resolve a host"
            }
        } else {
            error = "can't connect: invalid address"
            // Only the invalid-address path returns false directly; the others fall through to the
            // stream check below.
            return false
        }
        return (output != null && input != null)
    }

    override fun getErrorMessage(): String? = error

    override fun getLength(): Int = socket?.localPort ?: 0

    override fun close() {
        error = null
        val socket = this.socket
        // The field is cleared before closing, so isOpen turns false at once and a second close
        // skips the socket.
        this.socket = null
        if (socket != null) {
            if (socket !is SSLSocket) {
                try {
                    socket.shutdownInput()
                } catch (_: Throwable) {
                }
                try {
                    socket.shutdownOutput()
                } catch (_: Throwable) {
                }
            }
            try {
                socket.soTimeout = 1000
            } catch (_: Throwable) {
            }
            try {
                socket.close()
            } catch (_: Throwable) {
            }
        }
        val output = this.output
        this.output = null
        if (output != null) {
            try {
                output.close()
            } catch (_: Throwable) {
            }
        }
        val input = this.input
        this.input = null
        if (input != null) {
            try {
                input.close()
            } catch (_: Throwable) {
            }
        }
    }

    override fun getTarget(): ServerAddress? = this.address

    override fun getStream(): InputStream? = this.input

    fun isSslFailed(): Boolean = this.sslFailed

    /**
     * Returns the byte count, 0 on a read timeout with no error, or -1 with an error set. Offset 8
     * and 5 bytes in a 10-byte array make InputStream.read throw, which gives -1 and "can't read:
     * java.lang.IndexOutOfBoundsException".
     */
    override fun read(data: ByteArray?, offset: Int, bytesAtMost: Int): Int {
        var count = -1
        error = null
        val input = this.input
        if (input != null) {
            if (data != null && offset >= 0 && bytesAtMost > 0) {
                try {
                    count = input.read(data, offset, bytesAtMost)
                    if (count == -1) error = "end of stream"
                } catch (_: SocketTimeoutException) {
                    // This case arises only after setTimeout has set a nonzero read timeout.
                    count = 0
                } catch (t: Throwable) {
                    error = "can't read: " + t.javaClass.name
                }
            } else {
                error = "invalid buffer"
            }
        } else {
            error = "not connected"
        }
        return count
    }

    override fun toString(): String = "#$id"

    override fun isOpen(): Boolean = this.socket != null && this.output != null && this.input != null

    override fun write(data: ByteArray?, offset: Int, bytes: Int): Boolean {
        error = null
        val output = this.output
        val socket = this.socket
        // Fields are read once into locals, so a concurrent close that nulls them cannot break
        // this call's checks midway.
        if (output == null || socket == null) {
            error = "not connected"
            return false
        }
        if (data != null && offset >= 0 && bytes > 0) {
            var pos = offset
            var left = bytes
            synchronized(socket) {
                while (left > 0) {
                    val maxPayload = 2048
                    var amount = 0
                    // Example: 5000 bytes go out as 2048, 2048 and 904, and each chunk is
                    // registered with the reaper separately.
                    if (left <= maxPayload) amount = left else amount = maxPayload
                    var token: Any? = null
                    try {
                        // Track the pending write so a blocked socket can be detected and killed
                        token = reaper.registerSocket(socket)
                        // The socket lock, held across the whole loop, keeps frames from concurrent
                        // writers from interleaving.
                        output.write(data, pos, amount)
                        // Unregistering right after each chunk keeps only writes still in progress
                        // in the reaper's list.
                        reaper.unregisterSocket(token)
                        pos += amount
                        left -= amount
                    } catch (e: Exception) {
                        error = "can't send: $e"
                        if (token != null) reaper.unregisterSocket(token)
                        return false
                    } catch (t: Throwable) {
                        if (token != null) reaper.unregisterSocket(token)
                        throw t
                    }
                }
            }
            return true
        }
        // A zero or negative count or a negative offset ends here. A range past the array end
        // instead fails inside output.write and is reported as "can't send".
        error = "invalid buffer"
        return false
    }

    override fun setTimeout(millis: Int) {
        val socket = this.socket
        if (socket != null) {
            try {
                // Java treats 0 as no timeout; a positive value makes read return 0 when the
                // timeout expires.
                socket.soTimeout = millis
            } catch (e: SocketException) {
                ServiceLocator.getFileStore()
                    .error("Failed to set socket read timeout", e)
            }
        }
    }

    override fun reportError(description: String?) {
        // An error already recorded by the last call takes precedence over the reported
        // description.
        if (Strings.isEmpty(error)) error = description
    }

    override fun setBlocking(on: Boolean) {
        val socket = this.socket
        if (socket != null) {
            // 184 (0xB8) is the DSCP expedited forwarding class
            var value = 0
            // on selects traffic class 184 and off restores 0. The value read back is logged
            // because the platform may not apply the requested class.
            if (on) value = 184
            try {
                socket.trafficClass = value
                Logger.logInfo("New TCP socket class: " + socket.trafficClass)
            } catch (e: SocketException) {
                ServiceLocator.getFileStore()
                    .error("Failed to set socket read timeout", e)
            }
        }
    }

    companion object {
        private var idCounter: Long = 0
        /**
         * All connections share this reaper, so closeAllSockets reaches any socket in the middle
         * of a write, whichever instance owns it; idle open connections are not touched.
         */
        private val reaper = BlockedSocketReaper()

        @JvmStatic
        fun closeAllSockets() {
            reaper.closeAll()
        }
    }
}
