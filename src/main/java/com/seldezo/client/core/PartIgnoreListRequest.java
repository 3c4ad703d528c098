/*
 * Unsubscribes the entries of an ignore list. The JSON sections collected by appendJsonList each
 * become one part_unsubscribe command, and sending starts at construction.
 */
package com.seldezo.client.core;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.util.text.builders.StringBuilders;

import com.seldezo.platform.ObjectList;

import java.util.List;

public class PartIgnoreListRequest extends ContactsSubscribeRequest
{
    public PartIgnoreListRequest(ClientSession client, List ignoreList)
    {
        super(client, false);
        ItemList sections = new ObjectList();
        ContactsSubscribeRequest.appendJsonList(ignoreList, "ignore_list", new FlagHolder(true), sections, true);
        // A trailing null or empty section is dropped only when other sections exist; a lone empty
        // section is kept and yields the bare part_unsubscribe command.
        if (sections.size() > 1)
        {
            StringBuffer sb = (StringBuffer) sections.get(sections.size() - 1);
            if (sb == null || sb.length() == 0)
            {
                sections.remove(sections.size() - 1);
            }
        }
        // Stays null when no sections were collected, and that null becomes the pending payloads.
        ItemList commands = null;
        if (sections.size() != 0)
        {
            commands = new ObjectList();
            for (int i = 0; i < sections.size(); i++)
            {
                StringBuilder sb = StringBuilders.start("{\"", "command", "\":\"", "part_unsubscribe", "\"");
                StringBuffer section = (StringBuffer) sections.get(i);
                // Null or empty sections add no fields after the command name.
                if (section != null && section.length() > 0)
                {
                    sb.append(",");
                    sb.append(section);
                }
                sb.append("}");
                commands.add(StringUtils.toUtf8Bytes(sb.toString()));
            }
        }
        this.pendingPayloads = commands;
        this.sendNextPending();
    }

    @Override
    protected int timeoutMillis()
    {
        return 20000;
    }
}
