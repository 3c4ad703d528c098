/*
 * Builds the JSON body of an "edit_buddy_list" request that changes one option of a user or
 * channel entry, and hands it to JsonRequestTask through buildBody. Each static factory fixes the
 * item kind, the raw name, the option key and an already encoded JSON value. buildEditCommand then
 * assembles them once, when the command is created.
 */
package com.seldezo.client.core;

import app.contacts.Channel;
import app.contacts.User;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class EditBuddyListCommand extends JsonRequestTask {

    /**
     * Built by a factory; buildBody returns this same array on every call, so the request text
     * never changes after creation.
     */
    private byte[] data;

    /**
     * Private, so every command comes from a factory that fills data.
     */
    private EditBuddyListCommand(ClientSession session) {
        super(session);
    }

    public static EditBuddyListCommand withUserFullName(ClientSession session, User user, String fullName) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        // A null name is sent as an empty JSON string, never as JSON null.
        command.data = buildEditCommand("user", user.getRawName(), "full_name", JSONObject.quote(fullName == null ? "" : fullName));
        return command;
    }

    public static EditBuddyListCommand withChannelFullName(ClientSession session, Channel channel, String fullName) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        command.data = buildEditCommand("channel", channel.getRawName(), "full_name", JSONObject.quote(fullName == null ? "" : fullName));
        return command;
    }

    public static EditBuddyListCommand withChannelPasswordHash(ClientSession session, Channel channel, String passwordHash) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        // A null or empty hash is sent as JSON null rather than as an empty string; any other hash
        // is quoted.
        command.data = buildEditCommand("channel", channel.getRawName(), "passwordonlyhash", MediaUtils.isEmpty(passwordHash) ? "null" : JSONObject.quote(passwordHash));
        return command;
    }

    public static EditBuddyListCommand withAllowTextMessages(ClientSession session, Channel channel, boolean allowTextMessages) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        command.data = buildEditCommand("channel", channel.getRawName(), "allow_text_messages", allowTextMessages ? "true" : "false");
        return command;
    }

    public static EditBuddyListCommand withIgnoreUntrusted(ClientSession session, Channel channel, boolean ignoreUntrusted) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        command.data = buildEditCommand("channel", channel.getRawName(), "ignore_untrusted", ignoreUntrusted ? "true" : "false");
        return command;
    }

    public static EditBuddyListCommand withImages(ClientSession session, Channel channel, boolean images) {
        EditBuddyListCommand command = new EditBuddyListCommand(session);
        command.data = buildEditCommand("channel", channel.getRawName(), "images", images ? "true" : "false");
        return command;
    }

    @Override
    protected byte[] buildBody() {
        return data;
    }

    /**
     * The value argument is spliced in as raw JSON, so callers pass it already encoded. For
     * example, withImages(session, channel, true) yields
     * {"command":"edit_buddy_list","item":"channel","name":"<raw name>","value":{"images":true}}.
     */
    private static byte[] buildEditCommand(String type, String id, String option, String value) {
        // Запрос
        StringBuilder sb = AppLog.newBuilderOf("{\"", "command", "\":\"", "edit_buddy_list", "\",\"");
        // Тип
        sb.append("item").append("\":").append(JSONObject.quote(type)).append(",\"");
        // Идентификатор
        sb.append("name").append("\":").append(JSONObject.quote(id));
        sb.append(",\"");
        // Параметры
        sb.append("value").append("\":{");
        // With a null option the value object stays empty, giving "value":{}.
        if (option != null) {
            AppLog.appendAll(sb, "\"", option, "\":", value);
        }
        // Результат
        return AppLog.finishBytes(sb, "}}");
    }

}
