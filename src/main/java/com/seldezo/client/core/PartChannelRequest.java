package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.AdhocConversation;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

/**
 * Запрос на отписку от канала или пользователя.
 */
public class PartChannelRequest extends PacketListRequest {
	
	public PartChannelRequest(ClientSession session, ContactItem channel) {
		super(session);
		ObjectList list = new ObjectList();
		this.packets = list;
		if (channel != null) {
			// сбрасываем списки, связанные с контактом
			int channelType = channel.getType();
			// Types 1 and 4 have their sessions cleared. Type 4 also has its participants cleared.
			if ((channelType == 1)
					|| (channelType == 4)) {
				Channel ch = (Channel) channel;
				ch.clearSessions();
			}
			if (channelType == 4) {
				AdhocConversation ac = (AdhocConversation) channel;
				ac.setParticipantNames((ItemList) null);
			}
			byte[] buf = null;
			String channelName = channel.getRawName();
			boolean group = channel.isGroupLike();
			// With no name, no packet is added, but prepare still runs.
			boolean channelNameExists = (!MediaUtils.isEmpty(channelName));
			if (channelNameExists) {
				String b2 = "{\"command\":\"part_unsubscribe\",";
				b2 += group ? "\"channels" : "\"users";
				b2 += "\":[";
				// The name is escaped with JSONObject.quote. For a group-like contact "ab" this
				// gives {"command":"part_unsubscribe","channels":["ab"]}.
				b2 += JSONObject.quote(channelName);
				b2 += "]}";
				buf = StringUtils.toUtf8Bytes(b2);
			}
			if (buf != null) {
				list.add(buf);
			}
		}
		prepare();
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}
}
