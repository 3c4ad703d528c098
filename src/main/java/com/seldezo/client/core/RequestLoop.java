/*
 * Base class for network requests that push queued Packets through Transports and read
 * ProtocolParser responses. Subclasses supply the connection, the request bytes, the timeout and
 * the response and error hooks. processRequests walks the queue, moving each packet from sent to
 * sending to reading, and drops failed or cancelled packets. Once the loop is done, finished or
 * cancelled, close disconnects the remaining connections and dispatches the completion runnable.
 * start stores that runnable and hands the loop to its NetworkCore scheduler, and run repeats
 * passes with 100 ms waits until the loop stops.
 */
package com.seldezo.client.core;

import android.os.SystemClock;

import app.transport.ProtocolParser;
import app.transport.SupernodeClient;
import app.transport.TaskQueue;
import app.transport.Transport;
import app.transport.UdpConnection;
import app.collections.ItemList;
import app.collections.WaitSignal;

import com.seldezo.platform.TimeUtils;

public abstract class RequestLoop implements TaskQueue {

	private final NetworkCore scheduler;
	/**
	 * run waits on sleeper between passes, and connections made while running receive it too.
	 * close wakes it.
	 */
	private final WaitSignal sleeper = new WaitSignal();
	/**
	 * Set only by run. connect reads it to choose between sleeper and the scheduler's lock as the
	 * connection's wait signal.
	 */
	private boolean running;

	protected RequestLoop(ClientSession client) {
		// Uses the scheduler returned by PrimaryEndpoint.runTasks().
		this(client, PrimaryEndpoint.runTasks());
	}

	RequestLoop(ClientSession client, NetworkCore scheduler) {
		this.scheduler = scheduler;
		this.client = client;
		this.requests = new ReceiptQueue();
		this.hostName = client.getUsername();
		this.accountName = client.getAccountName();
	}

	protected ClientSession client;

	/** The session, under the name the Kotlin requests read it by (_client), since their constructor parameter is client. */
	protected ClientSession get_client() {
		return client;
	}
	protected ReceiptQueue requests;
	protected String hostName;
	protected String accountName;

	private boolean started;
	/**
	 * Subclasses set done to end the loop early, for example when they record an error.
	 */
	protected boolean done;
	private boolean cancelled;
	/**
	 * Set when the queue is found empty, or by a subclass once its work is complete.
	 */
	protected boolean finished;
	
	private Dispatcher completionHandler;
	private Runnable completionRunnable;
	
	public void processRequests() {
		// Double-checked under the lock so that onStart runs once even if several threads enter
		// together.
		if (!started) {
			synchronized(this) {
				if (!started) {
					started = true;
					onStart();
				}
			}
		}
		// Uses a local copy because close sets the field to null.
		ItemList requests = this.requests;
		if (requests != null) {
			// i advances only past packets that are kept. A removed packet leaves i in place so
			// the next packet slides into that index.
			int i = 0;
			Transport connection;
			while (!done && !finished && !cancelled) {
				Packet packet;
				boolean reportReadError = true;
				synchronized (this) {
					if (requests.size() <= i) {
						break;
					}
					packet = (Packet)requests.get(i);
					// Packets that failed or were cancelled on an earlier pass are disconnected
					// and removed here.
					if (packet == null || packet.failed || packet.cancelled) {
						if (packet != null) {
							connection = packet.connection;
							if (connection != null) {
								connection.disconnect();
								packet.connection = null;
								packet.response = null;
							}
						}
						requests.remove(i);
						continue;
					}
					else {
						i++;
					}

				}
				// On the first visit the packet is connected and sent exactly once. A null
				// connection counts as a connect error.
				if (!packet.sent) {
					packet.sent = true;
					connection = connect(packet);
					if (connection == null) {
						packet.failed = true;
						onConnectError(packet);
					}
					else {
						packet.connection = connection;
						connection.prepare();
						byte[] data = buildRequest(packet);
						// Empty request bytes give -1. A send result of 0 or 1 means the send is
						// under way, and anything else fails the packet.
						int sendResult = data == null || data.length <= 0 ? -1 : connection.send(data);
						if (sendResult == 0 || sendResult == 1) {
							packet.sending = true;
						}
						else {
							connection.disconnect();
							packet.connection = null;
							packet.failed = true;
							onSendError(packet);
						}
					}
				}
				connection = packet.connection;
				if (packet.sent && connection != null) {
					long now = TimeUtils.getElapsedMillis();
					if (packet.sending) {
						if (connection.isSendFailed()) {
							packet.sending = false;
							connection.disconnect();
							packet.connection = null;
							packet.failed = true;
							onSendError(packet);
						}
						else if (connection.isSendComplete()) {
							packet.sending = false;
							packet.reading = true;
							// The read deadline is now plus timeoutMillis plus 10000. With a 5000
							// ms timeout, that is 15 s after the send completes.
							packet.timestamp = now + timeoutMillis() + 10000;
							packet.response = new ProtocolParser();
							onPending(packet);
							if (packet.cancelled) {
								// Stepping i back makes the next pass revisit this index, where
								// the cancelled packet is removed.
								i--;
								continue;
							}
						}
					}
					if (packet.reading && !packet.sending && !packet.failed) {
						boolean timeout = false;
						// packet.finished marks that one read has happened. Reading goes on until
						// the packet is finished and its connection closed, and that combination
						// fails the packet.
						if (!packet.finished || !connection.isClosed()) {
							timeout = packet.timestamp < now;
							if (!timeout && !packet.sending) {
								if (!packet.finished || !connection.isIdle()) {
									long ts = SystemClock.elapsedRealtime();
									// Waits for the time left until the deadline, measured with
									// SystemClock, but never less than 100 ms.
									int wait = (int)Math.max(100, (packet.timestamp - ts));
									connection.setTimeout(wait);
									int readResult = -1;

									try {
										readResult = connection.read(packet.response);
									}
									catch (Throwable ex) {
										packet.failed = true;
										packet.label = ex.getClass().getName();
										AppLog.logException("Unexpected read error", "entry", "Unexpected read error", ex);
										client.onReadFailure();
									}

									if (!packet.failed) {
										packet.finished = true;
										timeout = packet.timestamp < SystemClock.elapsedRealtime();
										// A result of 0 hands the parser over for inspection, and
										// 1 leaves the packet waiting for more data. Any other
										// value fails the packet.
										if (readResult == 0) {
											if (packet.response == null || packet.response.isError()) {
												AppLog.logFailure("Parser failed", "entry", "Parser failed");
												packet.failed = true;
												packet.label = "parser failed";
											}
											else {
												if (packet.response.isComplete()) {
													// cancelled is set before onResponse, so a packet is
													// dropped after its response by default. An
													// onResponse that clears the flag keeps the packet
													// and gives it 10 s past ts for further data.
													packet.cancelled = true;
													onResponse(packet);
													if (!packet.cancelled) {
														packet.timestamp = ts + 10000;
														packet.finished = false;
														if (!packet.sending) {
															packet.timestamp = ts + 10000;
														}
													}
													// A complete response suppresses onReadError for
													// this pass, even if the packet is marked failed
													// later in the same pass.
													reportReadError = false;
												}
											}
										}
										else if (readResult != 1) {
											packet.failed = true;
											packet.label = "read failed with result " + readResult + ": " + connection.getLastError();
										}
									}
								}
							}
						}
						else {
							packet.failed = true;
							packet.label = "can't read: " + connection.getLastError();
						}
						if (timeout && !packet.cancelled) {
							packet.failed = true;
							// The label records the deadline value that passed.
							packet.label = "no response within " + packet.timestamp + " ms";
						}
						if (packet.failed) {
							connection.disconnect();
							packet.connection = null;
							if (reportReadError) {
								onReadError(packet);
							}
						}
					}
				}
			}
		}
		// finished is set only when done is not set and the queue has emptied.
		synchronized (this) {
			if (!done)
				if (requests == null || requests.size() == 0) {
					finished = true;
				}
		}
		if (done || finished || cancelled) {
			close();
		}
	}

	@Override
	public boolean isStopped() {
		return finished || done || cancelled;
	}

	protected abstract Transport createConnection(Packet packet);

	@Override
	public void cancel() {
		ItemList requests = this.requests;
		// Cancelling has an effect only while the loop is not already stopped and still holds
		// packets.
		if (!finished && !done && requests != null && !requests.empty()) {
			cancelled = true;
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isDone() {
		return done;
	}

	public void start(Runnable completionRunnable) {
		start(null, completionRunnable);
	}

	/** No packet is left to process. */
	@Override
	public boolean isEmpty() {
		ItemList requests = this.requests;
		return requests == null || requests.size() == 0;
	}

	/** Started and not yet stopped. */
	@Override
	public boolean isRunning() {
		return started && !isStopped();
	}

	/** Queues this loop on its scheduler; action runs when it completes. */
	@Override
	public void enqueue(Runnable action) {
		start(action);
	}

	@Override
	public void enqueue(Dispatcher handler, Runnable actionToPost) {
		start(handler, actionToPost);
	}

	/** Same as createParser; mode is a ConnectionUdp.Mode. */
	protected UdpConnection createUdpConnection(int mode) {
		return createParser(mode);
	}

	protected UdpConnection createParser(int attemptCount) {
		UdpConnection connection = new UdpConnection();
		connection.setMode(attemptCount);
		return connection;
	}

	protected Transport connect(Packet packet) {
		Transport connection = createConnection(packet);
		boolean islive = connection != null && !connection.isDirect();
		// A connection that is not direct needs the SupernodeClient to be available, otherwise it
		// is dropped.
		if (islive && !SupernodeClient.getInstance().isAvailable())
			connection = null;
		// A nonzero result from connect means failure. The connection's last error text goes into
		// the packet label.
		if (connection != null && connection.connect(packet.target) != 0) {
			packet.label = connection.getLastError();
			connection = null;
		}
		if (connection != null) {
			connection.setWaitSignal(running ? sleeper : scheduler.getLock());
		}
		return connection;
	}
	
	protected abstract byte[] buildRequest(Packet packet);
	protected abstract int timeoutMillis();
	protected void onStart() {}
	protected void onResponse(Packet packet) {}
	protected void onPending(Packet packet) {}

	protected void onConnectError(Packet packet) {
		Logger.logWarning("onConnectError (" + packet + ")");
	}

	/**
	 * A packet with no explicit target is reported to the SupernodeClient as a failure.
	 * onReadError does the same.
	 */
	protected void onSendError(Packet packet) {
		if (packet.target == null) {
			SupernodeClient.getInstance().reportFailure();
		}
	}

	protected void onReadError(Packet packet) {
		if (packet.target == null) {
			SupernodeClient.getInstance().reportFailure();
		}
	}

	@Override
	public void run() {
		// Setting running first makes connections opened from this thread wait on sleeper. Between
		// passes the thread sleeps up to 100 ms unless woken.
		running = true;
		while (!isStopped()) {
			processRequests();
			if (!isStopped()) {
				sleeper.awaitSignal(100);
			}
		}
	}

	public void runAsync(Dispatcher handler, Runnable runnable) { start(handler, runnable); }
	/** Same as start; the refresh of the pending lists (PendingRefresh) calls it so. */
	public void execute(Dispatcher handler, Runnable runnable) { start(handler, runnable); }

	/**
	 * The completion is stored under the lock before the loop is queued. Calling start again
	 * replaces the stored handler and runnable.
	 */
	public void start(Dispatcher handler, Runnable runnable) {
		synchronized (this) {
			this.completionRunnable = runnable;
			this.completionHandler = handler;
		}
		scheduler.addTask(this);
	}

	@Override
	public void close() {
		ItemList requests;
		Dispatcher handler;
		Runnable runnable;
		// The queue and the completion are swapped out under the lock, so a second close finds
		// nothing left to disconnect or dispatch.
		synchronized (this) {
			requests = this.requests;
			this.requests = null;
			handler = this.completionHandler;
			runnable = this.completionRunnable;
			this.completionRunnable = null;
			this.completionHandler = null;
		}
		if (requests != null) {
			for (int i = 0; i < requests.size(); i++) {
				Packet packet = (Packet)requests.get(i);
				if (packet != null) {
					Transport connection = packet.connection;
					if (connection != null) {
						connection.disconnect();
						packet.connection = null;
						packet.response = null;
					}
				}
			}
		}
		Dispatcher.dispatch(runnable, handler);
		// Wakes a run loop sleeping on sleeper so that it notices the loop has stopped.
		sleeper.wakeAll();
	}
}
