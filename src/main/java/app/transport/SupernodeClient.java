package app.transport;

import app.base.transport.ConnectionUdp;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.TriggerList;

import com.seldezo.client.core.LicenseInfo;
import com.seldezo.client.core.Logger;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.NetworkStatus;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

/**
 * The session link to the supernode. SnSubscribeRequest's stream is handed over through
 * setRelayAddress once the subscribe succeeded; from then on every request of a UdpConnection is
 * written on it (sendMessage) and its answer is handed back to that connection (addReceiver).
 * Packets the server sends on its own (pushes, voice, text) go to the TransportListener given by
 * start. A "snka" keep-alive is written every keep-alive interval; a "snal" answer must come
 * within the reply timeout, otherwise the link is dropped and the listener asked to reconnect.
 * Unless the user chose TCP only for the current network, voice data also has a datagram link to
 * the supernode (its relay's host and port), registered by the keep-alives sent on it.
 */
public class SupernodeClient
{
	/** Reply timeout in ms: the default timeout of a transport and the wait for a snal. */
	private static final int REPLY_TIMEOUT = 20000;

	private static final SupernodeClient instance = new SupernodeClient();

	public static SupernodeClient getInstance()
	{
		return instance;
	}

	/** The timeout (ms) a transport starts with. */
	public static int getDefaultTimeout()
	{
		return REPLY_TIMEOUT;
	}

	/**
	 * Gives the link its listener and the session it serves: the supernode's name (the sn name of
	 * the subscribe answer), the user and network the keep-alives carry, and the device id.
	 */
	public void start(TransportListener listener, String localUserId, String userName, String network, String deviceId)
	{
		synchronized (this)
		{
			this.listener = listener;
			this.localUserId = localUserId;
			this.userName = userName;
			this.network = network;
			this.hexDeviceId = (deviceId == null) ? null : deviceId.replace("-", "");
			failures = 0;
		}
	}

	/**
	 * Takes over the stream of a successful subscribe: the previous stream is closed, the reader
	 * thread is (re)started on the new one and the keep-alive timer is armed.
	 */
	public void setRelayAddress(Connection stream)
	{
		Connection old;
		synchronized (this)
		{
			old = relay;
			relay = stream;
			cancelToken = new Object();
			lastRead = TimeUtils.getElapsedMillis();
			snalPending = false;
			if (old != null && old != stream)
				readTrigger.trigger();
			readTrigger = new TriggerList();
		}

		if (old != null && old != stream)
			new CloseStreamTask(this, "sn close", old).start();

		if (stream != null)
		{
			// A reader still busy with the old stream ends once it sees the new cancel token.
			if (!reader.start())
				new DelayedAction(this, "sn restart").start();
			scheduleKeepAlive();
			startUdp(stream);
		}
		else
		{
			stopTimers();
			closeUdp();
		}
	}

	public String getHexDeviceId()
	{
		return hexDeviceId;
	}

	public String getLocalUserId()
	{
		return localUserId;
	}

	/** True while a relay stream is held. */
	public boolean isAvailable()
	{
		Connection c = relay;
		return (c != null) && c.isOpen();
	}

	/** The user's TCP-only choice (advanced settings) for the current network, Wi-Fi or mobile. */
	public boolean isTcpOnly()
	{
		return (NetworkStatus.getInstance().isWifi() ? AppServices.getSettings().tcpOnlyWifi()
			: AppServices.getSettings().tcpOnlyMobile()).getValue();
	}

	/**
	 * A request on the link got no answer: after two failures in a row the link is dropped and
	 * the listener asked to reconnect.
	 */
	public void reportFailure()
	{
		boolean drop;
		synchronized (this)
		{
			failures++;
			drop = failures >= 2;
		}
		Logger.logWarning("(SN) Request failed on the supernode link (" + failures + ")");
		if (drop)
			dropLink("requests failed");
	}

	/**
	 * Writes one request of a UdpConnection on the relay stream. The sender is told the result
	 * through onConnect (written) or onState (error code); its answer is queued for it.
	 */
	public boolean sendMessage(String sessionId, String endpointId, ServerAddress[] entries, byte[] bytes,
		ConnectionListener sender, int mode, int retryCount)
	{
		Connection c = relay;
		if ((c == null) || (bytes == null) || (sender == null))
			return false;

		// Binary voice data (no "LT" text header) gets no answer; a link not kept to TCP
		// (ConnectionUdp.Mode) sends it on the datagram link when there is one.
		boolean text = (bytes.length > 1) && (bytes[0] == 'L') && (bytes[1] == 'T');
		DatagramTransport u = udp;
		if (!text && (u != null) && ((mode & ConnectionUdp.Mode.TCP_ONLY) == 0) && u.writeFrame(bytes, 0, bytes.length))
		{
			sender.onConnect();
			return true;
		}
		boolean written;
		int attempts = Math.max(1, retryCount + 1);
		// The slot is queued under the stream's lock, so the answers come back in the order of the slots.
		synchronized (c)
		{
			if (text)
			{
				synchronized (this)
				{
					awaiting.add(new PendingItem(sender, sessionId, endpointId));
				}
			}
			do
			{
				written = c.write(bytes, 0, bytes.length);
			}
			while (!written && --attempts > 0 && c == relay);
		}

		if (written)
			sender.onConnect();
		else
		{
			removeSend(sessionId, sender);
			sender.onState(3);
		}
		return true;
	}

	/**
	 * A UdpConnection waits for its answer. The answer may already be queued on it; the
	 * registration only checks that the link is up.
	 */
	public boolean addReceiver(String sessionId, ConnectionListener receiver, int mode)
	{
		return (receiver != null) && (relay != null);
	}

	/**
	 * The connection of sessionId disconnected while waiting. While the link is up its slots stay,
	 * so that the answers still on their way are not handed to later requests; without a link
	 * they are forgotten.
	 */
	public void removeSend(String sessionId)
	{
		if (relay == null)
			removeSend(sessionId, null);
	}

	/** Same as removeSend, for a connection that was closed. */
	public void clearSendState(String sessionId)
	{
		removeSend(sessionId);
	}

	private synchronized void removeSend(String sessionId, ConnectionListener sender)
	{
		for (int i = awaiting.size() - 1; i >= 0; i--)
		{
			PendingItem p = (PendingItem) awaiting.get(i);
			if (((sender != null) && (p.listener == sender))
				|| ((sender == null) && (sessionId != null) && sessionId.equals(p.key)))
			{
				awaiting.remove(i);
				if (sender != null)
					return;
			}
		}
	}

	// ---- reading

	/** Reader thread: reads packets from the relay stream until it is replaced or fails. */
	void processIncoming(FlagHolder usingWakeLock)
	{
		Object token = cancelToken;
		Connection c = relay;
		TriggerList trigger = readTrigger;
		while ((c != null) && (token == cancelToken) && !trigger.isTriggered())
		{
			ProtocolParser parser = new ProtocolParser();
			c.setTimeout(0);
			if (!ProtocolParser.readPacket(c, parser, 0, true, usingWakeLock, trigger, null) || !parser.isComplete())
			{
				if (usingWakeLock.getValue())
				{
					usingWakeLock.setValue(false);
					PowerManagerImpl.getInstance().release("tcp read");
				}
				if (token == cancelToken && !trigger.isTriggered())
					dropLink("read failed");
				break;
			}

			synchronized (this)
			{
				lastRead = TimeUtils.getElapsedMillis();
			}
			queue(parser);
			if (usingWakeLock.getValue())
			{
				usingWakeLock.setValue(false);
				PowerManagerImpl.getInstance().release("tcp read");
			}
		}
	}

	/** Queues a packet read from either link for the delivery thread, which keeps their order. */
	private void queue(ProtocolParser parser)
	{
		boolean startDelivery;
		synchronized (this)
		{
			incoming.add(parser);
			startDelivery = !delivering;
			delivering = true;
		}
		// A delivery thread that just found the queue empty may still be ending.
		while (startDelivery && !deliverer.start())
			Thread.yield();
	}

	/** Delivery thread: hands the packets read so far to their receivers or the listener. */
	void processIncomingLoop(FlagHolder usingWakeLock)
	{
		while (true)
		{
			ProtocolParser p;
			synchronized (this)
			{
				if (incoming.empty())
				{
					delivering = false;
					return;
				}
				p = (ProtocolParser) incoming.remove(0);
			}
			dispatch(p);
		}
	}

	private void dispatch(ProtocolParser p)
	{
		int type = p.getType();
		if (type == ProtocolParser.TYPE_SNAL)
		{
			synchronized (this)
			{
				snalPending = false;
				failures = 0;
			}
			PowerManagerImpl.getInstance().cancelTimer(snkaFailTimerId);
			scheduleKeepAlive();
			return;
		}
		if ((type == ProtocolParser.TYPE_SNKA) || (type == ProtocolParser.TYPE_CLKA))
			return;

		TransportListener l = listener;
		if ((type != ProtocolParser.TYPE_JSON) && (type != ProtocolParser.TYPE_CONFIRM))
		{
			// Voice data (type 1: the 8-byte binary header, or ct "a" with mid/pid headers).
			if (l != null)
				l.onBinaryMessage(p.getMessageId(), p.getPageId(), p.getBodyBytes());
			return;
		}

		JSONObject json = null;
		String text = p.getLength();
		if (text != null)
		{
			try
			{
				json = new JSONObject(text);
			}
			catch (Throwable ignored)
			{
			}
		}

		// The server's answers carry its own name and no command; they go to the oldest request.
		boolean fromServer = (localUserId != null) && localUserId.equalsIgnoreCase(p.getUserName());
		if (fromServer && ((json == null) || !json.has("command")))
		{
			PendingItem waiting = null;
			synchronized (this)
			{
				if (!awaiting.empty())
					waiting = (PendingItem) awaiting.remove(0);
				failures = 0;
			}
			if (waiting != null)
			{
				waiting.listener.onFailure(p);
				return;
			}
		}

		if ((l != null) && l.isRelevant(p, json))
			l.onMessage(false, null, p, json);
	}

	/** Ends the reader of an old stream (token) so it can start on the current one. */
	void stopThread(Object token)
	{
		reader.stopAndJoin();
		if (token == cancelToken && relay != null)
			reader.start();
	}

	// ---- keep-alive

	private void scheduleKeepAlive()
	{
		int interval = Math.min(LicenseInfo.getKeepAliveMobile(), LicenseInfo.getKeepAliveWifi());
		PowerManagerImpl timers = PowerManagerImpl.getInstance();
		FlagHolder usingWakeLock = new FlagHolder();
		timers.cancelTimer(snkaTimerId);
		timers.cancelTimer(rlkaTimerId);
		snkaTimerId = timers.startTimer(interval, new ReplyTimeoutTask(this, usingWakeLock), "snka");
		// The link counts as dead when nothing was read for three intervals.
		rlkaTimerId = timers.startTimer(3L * interval, new CloseTimeoutTask(this, usingWakeLock), "rlka");
	}

	/** snka timer: writes a keep-alive and waits for its snal. */
	void requestSessionKeys(FlagHolder usingWakeLock)
	{
		Connection c = relay;
		if (c == null)
			return;
		byte[] packet = MessageBuilder.buildAuthPacket(userName, network);
		boolean written;
		synchronized (c)
		{
			written = c.write(packet, 0, packet.length);
		}
		if (!written)
		{
			dropLink("keep-alive not sent");
			return;
		}
		DatagramTransport u = udp;
		if (u != null)
			u.writeFrame(packet, 0, packet.length);
		synchronized (this)
		{
			snalPending = true;
		}
		snkaFailTimerId = PowerManagerImpl.getInstance().startTimer(REPLY_TIMEOUT,
			new ResendTimeoutTask(this, usingWakeLock), "snka fail");
	}

	/** No snal came within the reply timeout. */
	void requestSessionKeysTimeout(FlagHolder usingWakeLock)
	{
		if (snalPending)
			dropLink("no keep-alive answer");
	}

	/** rlka timer: nothing was read from the relay for too long. */
	void closeTimeout(FlagHolder usingWakeLock)
	{
		int interval = Math.min(LicenseInfo.getKeepAliveMobile(), LicenseInfo.getKeepAliveWifi());
		if (relay != null && (TimeUtils.getElapsedMillis() - lastRead) >= 3L * interval)
			dropLink("relay silent");
	}

	private void stopTimers()
	{
		PowerManagerImpl timers = PowerManagerImpl.getInstance();
		timers.cancelTimer(snkaTimerId);
		timers.cancelTimer(snkaFailTimerId);
		timers.cancelTimer(rlkaTimerId);
	}

	private void dropLink(String reason)
	{
		Connection c;
		ItemList waiting;
		synchronized (this)
		{
			c = relay;
			if (c == null)
				return;
			relay = null;
			cancelToken = new Object();
			readTrigger.trigger();
			waiting = awaiting;
			awaiting = new ObjectList();
			failures = 0;
			snalPending = false;
		}
		stopTimers();
		closeUdp();
		Logger.logWarning("(SN) Supernode link dropped: " + reason);
		new CloseStreamTask(this, "sn close", c).start();
		for (int i = 0; i < waiting.size(); i++)
			((PendingItem) waiting.get(i)).listener.onState(3);
		TransportListener l = listener;
		if (l != null)
			l.reconnect();
	}

	// ---- datagram link

	/**
	 * Opens the datagram link to the relay's host and port and registers it with a keep-alive,
	 * unless the user chose TCP only; the server sends voice over UDP only to a registered link.
	 */
	private void startUdp(Connection stream)
	{
		closeUdp();
		if (isTcpOnly() || (stream.getTarget() == null))
			return;
		com.seldezo.platform.UdpConnection u = new com.seldezo.platform.UdpConnection();
		u.setAddress(stream.getTarget());
		if (!u.openSocket(0))
			return;
		udp = u;
		byte[] packet = MessageBuilder.buildAuthPacket(userName, network);
		u.writeFrame(packet, 0, packet.length);
		new Thread(() -> readUdp(u), "sn udp").start();
	}

	/** Reader of the datagram link: its packets join the relay's in the delivery queue, but its snal answers. */
	private void readUdp(DatagramTransport link)
	{
		while (link == udp)
		{
			InboundChunk chunk = link.read();
			if (chunk == null)
			{
				// a read timeout while the link is open
				if (link.isOpen())
					continue;
				return;
			}
			ProtocolParser p = new ProtocolParser();
			p.feed(chunk.getBytes(), chunk.getOffset(), chunk.getLength());
			if (p.isComplete() && (p.getType() != ProtocolParser.TYPE_SNAL))
				queue(p);
		}
	}

	private void closeUdp()
	{
		DatagramTransport u = udp;
		udp = null;
		if (u != null)
			u.close();
	}

	private SupernodeClient()
	{
	}

	Object cancelToken = new Object();
	long snkaTimerId = -1;
	long snkaFailTimerId = -1;
	long rlkaTimerId = -1;

	private volatile Connection relay;
	private volatile DatagramTransport udp;
	private volatile TransportListener listener;
	private volatile String localUserId;
	private String userName;
	private String network;
	private String hexDeviceId;
	private int failures;
	private boolean snalPending;
	private boolean delivering;
	private long lastRead;
	private TriggerList readTrigger = new TriggerList();
	private ItemList awaiting = new ObjectList();
	private final ItemList incoming = new ObjectList();
	private final ReceiveTask reader = new ReceiveTask(this, "sn read", new FlagHolder());
	private final DeliverTask deliverer = new DeliverTask(this, "sn deliver", new FlagHolder());
}
