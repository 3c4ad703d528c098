package com.seldezo.platform;

import app.transport.InboundChunk;
import app.transport.ServerAddress;
import app.transport.DatagramTransport;

/**
 * One destination on a shared transport (a message batch sent to several addresses over one UDP
 * socket): the proxy keeps its own address and points the transport at it for each write. Closing
 * a proxy only ends its use; the shared transport stays with its owner.
 */
public class TransportProxy implements DatagramTransport {
	private final DatagramTransport transport;
	private ServerAddress address;
	private volatile boolean closed;

	public TransportProxy(DatagramTransport transport) {
		this.transport = transport;
	}

	public DatagramTransport getTransport() {
		return transport;
	}

	@Override
	public InboundChunk read() {
		return closed ? null : transport.read();
	}

	@Override
	public boolean writeFrame(byte[] bytes, int offset, int length) {
		if (closed) {
			return false;
		}
		// The address and the write go together, so proxies of the same transport do not send to
		// each other's address.
		synchronized (transport) {
			if (address != null) {
				transport.setAddress(address);
			}
			return transport.writeFrame(bytes, offset, length);
		}
	}

	@Override
	public void stopReading() {
		if (!closed) {
			transport.stopReading();
		}
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public void setAddress(ServerAddress newAddress) {
		address = newAddress;
	}

	@Override
	public ServerAddress getRemoteAddress() {
		return (address != null) ? address : transport.getRemoteAddress();
	}

	@Override
	public ServerAddress getLocalAddress() {
		return transport.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return transport.getLocalPort();
	}

	@Override
	public void setExpeditedForwarding(boolean value) {
		transport.setExpeditedForwarding(value);
	}

	@Override
	public boolean openSocket(int port) {
		return transport.openSocket(port);
	}

	@Override
	public boolean isOpen() {
		return !closed && transport.isOpen();
	}

	@Override
	public String getLastError() {
		return transport.getLastError();
	}
}
