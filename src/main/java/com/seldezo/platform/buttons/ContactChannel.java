package com.seldezo.platform.buttons;

import app.contacts.Channel;
import com.seldezo.client.core.PttButton;

/**
 * A PTT button shown with the emergency channel as its contact: while an emergency (SOS) channel
 * is configured the button settings screen works on this wrapper, which answers for the button it
 * wraps and names the emergency channel. getBaseChannel gives the wrapped button back.
 */
public class ContactChannel extends PttButton {
	private final PttButton base;
	private final Channel contact;

	private ContactChannel(PttButton base, Channel contact) {
		super(base.getId(), base.getName(), base.getMode(), base.getHandler(), base.usesNameAsId());
		this.base = base;
		this.contact = contact;
		// Only the stored values are copied: a subclass copyTo may expect its own type as target.
		setValues(base.copyValues());
	}

	public PttButton getBaseChannel() {
		return base;
	}

	/** The emergency channel. */
	public Channel getContact() {
		return contact;
	}

	/** The emergency channel's name. */
	public String getContactName() {
		return contact.getName();
	}

	@Override
	public String getDisplayName() {
		return base.getDisplayName();
	}

	@Override
	public boolean usesNameAsId() {
		return base.usesNameAsId();
	}

	@Override
	protected boolean isValid() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return base.isEnabled();
	}

	@Override
	public boolean isActive() {
		return base.isActive();
	}

	@Override
	public boolean isReadOnly() {
		return base.isReadOnly();
	}

	public boolean isDisabled() {
		return !base.isEnabled();
	}

	public static final class Factory {
		private Factory() {
		}

		/** Null when there is no button or no emergency channel. */
		public static ContactChannel create(PttButton base, Channel contact) {
			if (base == null || contact == null) {
				return null;
			}
			if (base instanceof ContactChannel) {
				base = ((ContactChannel) base).getBaseChannel();
			}
			return new ContactChannel(base, contact);
		}
	}
}
