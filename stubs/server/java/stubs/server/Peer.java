/*
 * Stand-in server (stubs/server): one client link, a TCP (or TLS) connection or a UDP address,
 * and what the server knows of it (who signed in on it, whether it subscribed).
 */
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;

abstract class Peer {
    volatile String user;
    volatile boolean signedIn;
    volatile boolean subscribed;

    /** False once the link is gone. */
    abstract boolean send(Frame f);

    abstract void close();

    abstract boolean isUdp();

    static final class Tcp extends Peer {
        final Socket socket;
        final boolean tls;
        private final OutputStream out;

        Tcp(Socket socket, boolean tls) throws IOException {
            this.socket = socket;
            this.tls = tls;
            this.out = socket.getOutputStream();
        }

        @Override
        synchronized boolean send(Frame f) {
            try {
                out.write(f.encode());
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        @Override
        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        boolean isUdp() {
            return false;
        }

        @Override
        public String toString() {
            return (tls ? "TLS " : "TCP ") + socket.getRemoteSocketAddress() + (user != null ? " " + user : "");
        }
    }

    static final class Udp extends Peer {
        final DatagramSocket socket;
        final SocketAddress address;

        Udp(DatagramSocket socket, SocketAddress address) {
            this.socket = socket;
            this.address = address;
        }

        @Override
        boolean send(Frame f) {
            byte[] data = f.encode();
            try {
                socket.send(new DatagramPacket(data, data.length, address));
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        void close() {
        }

        @Override
        boolean isUdp() {
            return true;
        }

        @Override
        public String toString() {
            return "UDP " + address + (user != null ? " " + user : "");
        }
    }
}
