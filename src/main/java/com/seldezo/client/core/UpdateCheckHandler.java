/*
 * Handles the response to an update check. It parses the JSON reply, logs the available and
 * current versions, and raises an UpdateEvent when the version comparison and the package check
 * allow it. Whenever no event is raised, including on transport errors reported through onStatus,
 * it posts event 29 to the client instead.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import com.seldezo.client.core.events.UpdateEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class UpdateCheckHandler implements MessageStoreListener {

    final String currentPackage;
    final ClientSession client;

    public UpdateCheckHandler(ClientSession client, String currentPackage) {
        this.client = client;
        this.currentPackage = currentPackage;
    }

    // MessageStoreListener:

    @Override
    public void onChunks(MessageStore messageStore, byte[][] messages) {
        boolean ok = false;
        String info = "";
        if (messages != null && messages.length > 0) {
            try {
                String s = StringUtils.decodeChunks(messages);
                JSONObject j = new JSONObject(s);
                // getString throws when version is missing; the catch below logs the failure and
                // ok stays false.
                String newVersionName = j.getString("version");
                String versionName = AppVersion.getVersionName();
                String newPackage = j.optString("package", "");
                info = "Available: " + newVersionName + ", current: " + versionName + ", new package: " + (MediaUtils.isEmpty(newPackage) ? "none" : newPackage) + ", current package: " + currentPackage;
                AppGlobals.getFileStore().info(info);
                if (StringUtils.compareVersions(newVersionName, versionName) == -1) {
                    // packageName is null when the reply names a package different from
                    // currentPackage, with a null currentPackage treated as empty. For example,
                    // new package a.b with current a.c blocks the event, while an empty package or
                    // a matching one keeps newVersionName.
                    String packageName = !"".equals(newPackage) && !newPackage.equals(currentPackage != null ? currentPackage : "") ? null : newVersionName;
                    if (packageName != null) {
                        // note and url are required; if either is missing, the throw happens
                        // before ok is set.
                        client.onEvent(new UpdateEvent(newVersionName, j.getString("note"), j.getString("url")));
                        ok = true;
                    }
                }
            } catch (Throwable ex) {
                AppGlobals.getFileStore().error("Failed to parse update response", ex);
            }
        } else {
            AppGlobals.getFileStore().warn("Failed to receive update response (no data)");
        }
        if (!ok) {
            AppLog.postEvent(29, client);
        }
    }

    @Override
    public void onStatus(MessageStore messageStore, int errorCode, String errorMessage) {
        AppGlobals.getFileStore().warn("Failed to receive update response (" + errorCode + "; " + errorMessage + ")");
        AppLog.postEvent(29, client);
    }
}
