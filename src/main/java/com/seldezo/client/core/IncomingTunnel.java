package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.seldezo.client.core.messages.MediaMessage;
import com.seldezo.platform.TimeUtils;

public class IncomingTunnel extends TunnelBase implements MediaMessage {

	public IncomingTunnel(int id, ContactItem session) {
		super(session);
		this.channelId = id;
		this.sequence = 0;
		// -1 means no sequence has been recorded yet.
		this.lastSequence = -1;
	}

	private byte[] data;

	private int packetCount;

	private int sequence;

	private int lastSequence;

	private boolean paused;

	@Override
	public byte[] getImageData() {
		return this.data;
	}

	@Override
	public boolean isPending() {
		return this.paused;
	}

	@Override
	public int getKind() {
		return this.sequence;
	}

	public int getSequence() {
		return this.sequence;
	}

	public int getLastSequence() {
		return this.lastSequence;
	}

	public boolean isAlive() {
		// The tunnel stays alive for 45000 ms after the last activity. With lastActive at 10000,
		// it is alive until 54999.
		return (this.lastActive + 45000L) > TimeUtils.getElapsedMillis();
	}

	public void setLastSequence(int lastSequence) {
		this.lastSequence = lastSequence;
	}

	@Override
	public ByteTransform getKey() {
		return this.key;
	}

	@Override
	public ContactItem getSession() {
		return this.session;
	}

	@Override
	public int getRecipients() {
		return this.packetCount;
	}

	@Override
	public String getText() {
		// Never returns null: an unset name gives "".
		String result = super.getName();
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	@Override
	public boolean isSigned() {
		return false;
	}

	@Override
	public long getTimestamp() {
		return 0;
	}

	@Override
	public int getFlags() {
		return 1;
	}

	@Override
	public long getPid() {
		return 0;
	}

	@Override
	public long getRid() {
		return 0;
	}

	@Override
	public String getVid() {
		return null;
	}

	@Override
	public ChannelUser getAuthor2() {
		return null;
	}

	@Override
	public String getText3() {
		return null;
	}

	@Override
	public String getRole() {
		return null;
	}

	@Override
	public boolean isReviewed() {
		return false;
	}

	@Override
	public boolean isEncrypted() {
		return false;
	}

	@Override
	public ChannelUser getAuthor() {
		return null;
	}

	@Override
	public String getMessageId() {
		return null;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (this.key != null) {
			b.append("encrypted ");
		} else {
			b.append("unencrypted ");
		}
		b.append("tunnel in [").append(this.channelId).append("] from ").append(this.session).append(" (")
				.append(ServiceLocator.getStore().getSessionName(this.flags)).append(", ")
				.append(((this.packetCount > 0) ? (1000 / this.packetCount) : 0)).append(" packets/second)");
		return b.toString();
	}

	@Override
	public int getApprovalState() {
		return this.flags;
	}

	/**
	 * Also restarts created and lastActive, so isAlive counts from the latest packet.
	 */
	public void setPacket(int flags, byte[] data, int packets, ByteTransform key) {
		this.flags = flags;
		this.data = data;
		this.packetCount = packets;
		this.key = key;
		this.created = TimeUtils.getElapsedMillis();
		this.lastActive = this.created;
	}

	@Override
	public void setSession(ContactItem session) {
		this.session = session;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setPaused(boolean value) {
		this.paused = value;
	}
}
