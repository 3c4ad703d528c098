/*
 * Sends a sleep or a wake command, chosen by the constructor flag, through SimpleCommandTask. It
 * times the span from connect to the server's reply and reports it in milliseconds to the
 * session's ConnectionQualityMonitor. Failures go into errorMessage and set done, which stops the
 * request loop.
 */
package com.seldezo.client.core;

import app.transport.ConnectionQualityMonitor;
import app.transport.ProtocolParser;
import app.transport.Transport;

import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

public class SleepWakeCommand extends SimpleCommandTask {
	
	private long startedAt;
	private String errorMessage;
	
	public SleepWakeCommand(ClientSession client, boolean isSleep) {
		super(client, isSleep ? "sleep" : "wake");
	}

	@Override
	protected Transport connect(Packet packet) {
		// Timing starts when the connection is opened, so the connect time is included in the
		// reported duration.
		startedAt = TimeUtils.getElapsedMillis();
		return super.connect(packet);
	}
	
	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser parser = packet.response;
		// Only a response of type 0 is parsed as JSON. Any other type is recorded as an error.
		if (parser == null || parser.getType() != 0) {
			setError("unknown response");
			return;
		}
		try {
			JSONObject obj = new JSONObject(parser.getLength());
			String error = obj.optString("error", "");
			// An empty or missing error field means success. Setting finished then stops the loop.
			if (error.length() == 0) {
				finished = true;
				reportResult(true);
			}
			else {
				// An error reply sets the message but, unlike send and read errors, reports no
				// duration.
				setError(error);
			}
		}
		catch (Throwable ex) {
			setError(ex.getClass().getName() + "; " + ex.getMessage());
		}
	}
	
	@Override
	protected void onReadError(Packet packet) {
		setError("read error");
		reportResult(false);
		super.onReadError(packet);
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	protected void onSendError(Packet packet) {
		setError("send error");
		reportResult(false);
		super.onSendError(packet);
	}

	@Override
	protected void onPending(Packet packet) {
	}

	private void reportResult(boolean success) {
		ConnectionQualityMonitor sink = this.client.getTransport();
		if (sink != null) {
			// Success reports the elapsed time and failure reports -1. Example: connecting at 1000
			// and succeeding at 1240 reports 240.
			long ms = success ? (int)(TimeUtils.getElapsedMillis() - this.startedAt) : -1;
			sink.onReceive((int)ms);
		}
	}
	
	private void setError(String error) {
		errorMessage = error;
		done = true;
	}
}
