package com.seldezo.client.core;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.ObjectList;

import java.util.List;

public class IgnoreListSubscribeRequest extends ContactsSubscribeRequest {
	
	public IgnoreListSubscribeRequest(ClientSession session, List ignoreList) {
		super(session);
		
		// получаем команды JSON (в виде StringBuffer)
		ItemList list = new ObjectList();
		FlagHolder ignoredHolder = new FlagHolder(true);
		appendJsonList(ignoreList, "ignore_list", ignoredHolder, list, true);
		// пустой последний элемент списка убираем
		if (list.size() > 1) {
			StringBuffer last = (StringBuffer)list.get(list.size() - 1);
			if ((last == null) || (last.length() == 0)) {
				list.remove(list.size() - 1);
			}
		}
		
		// при отсутствии списка ничего не задано
		if (list.size() == 0) {
			// With nothing to send, packets is null rather than an empty list.
			list = null;
		} else {
			// добавляем обрамляющие фигурные скобки и отделяем список запятой
			ItemList items = new ObjectList();
			for (int i = 0; i < list.size(); i++) {
				StringBuilder b = new StringBuilder();
				b.append("{\"");
				b.append("command");
				b.append("\":\"");
				b.append("subscribe");
				b.append("\"");
				StringBuffer entry = (StringBuffer)list.get(i);
				// Non-empty entries are appended after a comma inside the braces.
				if ((entry != null) && (entry.length() > 0)) {
					b.append(",");
					b.append(entry);
				}
				b.append("}");

				items.add(StringUtils.toUtf8Bytes(b.toString()));
			}
			list = items;
		}
		
		this.pendingPayloads = list;

		sendNextPending();
	}

	@Override
	protected int timeoutMillis() {
		return 20000;
	}
}
