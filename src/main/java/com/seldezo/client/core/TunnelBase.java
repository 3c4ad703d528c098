package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.contacts.ContactItem;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

class TunnelBase {
	
	/**
	 * Создает объект и сохраняет указанную сессию.
	 * @param session
	 * Сессия.
	 */
	TunnelBase(ContactItem session) {
		this.session = session;
		// Both times start at the same moment. They change only in setPacket, which
		// IncomingTunnel.isAlive depends on.
		created = lastActive = TimeUtils.getElapsedMillis();
	}

	/**
	 * Получает фабрику класса.
	 * @return Используемая классом фабрика.
	 */
	public static SortComparator getFactory() {
		SortComparator result = factory;
		if (result == null) {
			// The comparator is created on the first call and cached in the static field.
			result = new NameComparator();
			factory = result;
		}
		return result;
	}

	private static SortComparator factory;

	ByteTransform key;

	ContactItem session;

	int flags;

	int channelId;

	private String name;

	long created;

	long lastActive;
	
	/**
	 * Возвращает имя.
	 * @return Имя.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Устанавливает сессию.
	 * @param session
	 * Сессия.
	 */
	public void setSession(ContactItem session) {
		this.session = session;
	}

	/**
	 * Возвращает сессию.
	 * @return Сессия.
	 */
	public ContactItem getSession() {
		return this.session;
	}
	
	/**
	 * Устанавливает имя.
	 * @param name
	 * Имя.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
