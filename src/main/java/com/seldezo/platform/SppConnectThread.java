/*
 * A background task that opens a Bluetooth SPP (RFCOMM) connection to a bonded device whose
 * address matches a SocketInfo. Once connected, it reads from the device and forwards each chunk
 * to the owning BluetoothSppManager. Progress is reported through owner.setState with the numeric
 * states 0, 2 and 3. The SocketInfo receives the device name, the connecting flag and the socket.
 * The task's canceller is checked throughout and also acts as an interruptible sleep, so
 * signalling it ends waits early and stops the retry and read loops.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.seldezo.client.core.Logger;
import com.seldezo.ui.SeldezoBase;

import app.collections.BackgroundTask;
import app.collections.WaitSignal;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

class SppConnectThread extends BackgroundTask {

    SppConnectThread(BluetoothSppManager owner, String taskName, SocketInfo connection) {
        super(taskName);
        this.owner = owner;
        this.connection = connection;
    }

    final BluetoothSppManager owner;

    final SocketInfo connection;

    @Override
    protected void execute() {
        WaitSignal canceller = getCanceller();

        if (!canceller.isSignaled()) {
            // A 500 ms delay comes first; a cancel during it skips the whole connection attempt.
            canceller.awaitSignal(500);

            if (!canceller.isSignaled()) {

                BluetoothAdapter adapter = owner.getAdapter();
                Set<BluetoothDevice> devices = null;
                if (adapter != null) {
                    devices = adapter.getBondedDevices();
                    // Discovery is cancelled before connecting because an active scan slows down
                    // RFCOMM connections.
                    adapter.cancelDiscovery();
                }

                BluetoothSocket socket = null;
                if (devices != null) {
                    Iterator<BluetoothDevice> it = devices.iterator();
                    while (it.hasNext() && !canceller.isSignaled()) {
                        BluetoothDevice device = it.next();

                        // match device
                        boolean match = false;
                        String address = null;
                        if (device != null) {
                            address = device.getAddress();
                            if (address != null) {
                                if (connection.matchesAddress(address))
                                    match = true;
                            }
                        }

                        if (match) {

                            Logger.logInfo("(SPP) Connecting to SPP: " + device.getName() + " (" + connection.address + "; " + device.getBluetoothClass() + ")");
                            connection.name = device.getName();

                            PlatformService log = null;
                            DiagnosticSink listener = owner.listener;
                            if (listener != null)
                                log = listener.getLog();

                            // With no diagnostic log the connection is marked connecting;
                            // otherwise the result of log.sendCommand decides the flag.
                            connection.connecting = (log == null) || log.sendCommand(connection.name, connection.address);

                            // Allows three connect attempts per matching device. Waits while the
                            // client is busy do not use up an attempt, so a client that stays busy
                            // keeps this loop waiting until cancellation.
                            int retries = 3;
                            while ((retries > 0) && !canceller.isSignaled()) {

                                // postpone while the client is busy
                                if (SeldezoBase.getInstance().getClient().isBusy()) {
                                    canceller.awaitSignal(1000);

                                    continue;
                                }

                                retries--;
                                try {
                                    socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothSppManager.sppUuid);
                                    // connect blocks until the link is up or throws; a throw sends
                                    // control to the catch below, which waits one second before
                                    // the next attempt.
                                    socket.connect();


                                    break;
                                }
                                catch (Throwable t) {
                                    if (socket != null) {
                                        try {
                                            socket.close();
                                        }
                                        catch (Throwable t2) {
                                        }
                                    }
                                    // Clearing socket matters because the check after the device
                                    // loop treats null as no device connected.
                                    socket = null;

                                    Logger.logWarning("(SPP) Failed to connect to " + device + " retries left " + retries + " (" + t + ")");

                                    canceller.awaitSignal(1000);
                                }
                            }

                            // found device
                            if (socket != null)
                                break;
                        }
                    }
                }

                // Reached when no bonded device matched, every attempt failed, or the task was
                // cancelled before connecting; each of these cases reports state 3.
                if (socket == null) {
                    Logger.logWarning("(SPP) Failed to connect to SPP device " + connection.address);
                    owner.setState(connection, 3);

                    return;
                }

                Logger.logInfo("(SPP) Socket connected to " + connection.address);
                connection.socket = socket;
                owner.setState(connection, 2);
                try {
                    // connected, read while can
                    InputStream in = socket.getInputStream();
                    byte[] buf = new byte[1024];
                    while (!canceller.isSignaled()) {

                        // read blocks until data arrives; a count of 0 or -1 ends the loop
                        // normally, which leads to the close and state 0 below.
                        int count = in.read(buf);
                        if (count <= 0)
                            break;

                        // Passes the reused buffer with its count; only the first count bytes are
                        // valid, and the next read overwrites them.
                        owner.onDataReceived(connection.name, connection.address, buf, count);
                    }
                }
                catch (Throwable t) {
                    // when stopped, the socket is closed below and the thread exits normally
                    boolean stopped = false;
                    try {
                        DiagnosticSink listener = owner.listener;
                        // If the task was not cancelled and the listener accepts the error, the
                        // state becomes 0, setDefaultDevice is called with this address, and the
                        // task ends; the finally block closes the socket.
                        if (!canceller.isSignaled() && (listener != null) && listener.handleError(t)) {
                            owner.setState(connection, 0);

                            try {
                                owner.setDefaultDevice(connection.address);
                            }
                            catch (Throwable t2) {
                                Logger.logError("(SPP) Second error when reconnecting to device " + connection.address, t2);
                            }

                            return;
                        }

                        // Otherwise this waits up to 10 × 500 ms = 5 s for connection.connected to
                        // become true or for cancellation.
                        for (int i = 0; i < 10; i++) {
                            if (connection.connected)
                                break;

                            if (canceller.isSignaled())
                                break;

                            canceller.awaitSignal(500);
                        }

                        if (canceller.isSignaled() || connection.connected) {
                            // Setting stopped makes the finally block skip its close; the close
                            // and state 0 after the catch then run instead.
                            stopped = true;
                        }
                        else {
                            Logger.logError("Failed to read from SPP device " + connection.address, t);
                            owner.setState(connection, 3);

                            try {
                                owner.setDefaultDevice(connection.address);
                            } catch (Throwable t2) {
                                Logger.logError("(SPP) Second error reading from device " + connection.address, t2);
                            }

                            return;
                        }
                    }
                    finally {
                        // Closes the socket on both early returns above; when stopped is set, the
                        // close after the catch handles it.
                        if (!stopped) {
                            try {
                                socket.close();
                            }
                            catch (Throwable t2) {
                            }
                        }
                    }
                }
                try {
                    socket.close();
                }
                catch (Throwable t) {
                }
                owner.setState(connection, 0);
            }
        }

        Logger.logInfo("(SPP) Socket thread exits for device " + connection.address);
    }
}
