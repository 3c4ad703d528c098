/*
 * Sends abuse reports as a JSON POST. Each public method maps to one report type and calls
 * sendReport. sendReport builds the JSON fields, picks the endpoint from the type, signs the body
 * when a signing key is ready, and posts it with a listener built from this sender. Subclasses get
 * onReportError when the request can't be built or signed.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.AppLog;
import app.codec.SecureChannel;
import app.transport.MessageStore;
import app.collections.StringUtils;

import com.seldezo.platform.AppVersion;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportSender {
    private ClientSession client;

    public ReportSender(ClientSession client) {
        this.client = client;
    }

    protected abstract void onReportSent();
    /**
     * Gets text such as "can't generate request (<exception class>; <message>)"; sendReport
     * returns right after calling it, so nothing is posted.
     */
    protected abstract void onReportError(String errorDescription);

    public void reportUser(String reportedUserName, String description) {
        sendReport(10001, reportedUserName, null, description, null);
    }

    public void reportChannel(String channelName, String description) {
        sendReport(10002, null, channelName, description, null);
    }

    public void reportUserInChannel(String reportedUserName, String channel, String description) {
        sendReport(10003, reportedUserName, channel, description, null);
    }

    public void reportBadImage(String reportedUserName, String channel, String imageId) {
        // A bad image report fixes its type text to "bad_image" and carries the image id.
        sendReport(10004, reportedUserName, channel, "bad_image", imageId);
    }

    // Report types: 10001 user, 10002 channel, 10003 user in channel, 10004 bad image
    private void sendReport(int reportType, String reportedUserName, String channel, String description, String imageId) {
        // The caller's description goes in the "type" field, while title and message stay empty.
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("user", client.getUsername());
            requestObj.put("title", "");
            requestObj.put("message", "");
            requestObj.put("type", description);
            requestObj.put("language", DeviceInfo.getLanguageCode());
            requestObj.put("app", DeviceInfo.getPlatformName() + " " + AppVersion.getVersionName());
            // Fields by type: 10001 gets only reported_user, 10002 only channel, 10003 both, and
            // 10004 both plus image_id.
            if ((reportType == 10002) || (reportType == 10003) || (reportType == 10004))
                requestObj.put("channel", channel);
            if ((reportType == 10001) || (reportType == 10003) || (reportType == 10004))
                requestObj.put("reported_user", reportedUserName);
            if (reportType == 10004) {
                requestObj.put("image_id", imageId);
            }
        } catch (JSONException je) {
            onReportError(AppLog.newBuilder("can't generate request (").append(je.getClass().getName()).append("; ").append(je.getMessage()).append(")").toString());
            return;
        }

        // Создание запроса
        String url = "";
        // Each public method passes one of these four types, so url is always set; only 10002
        // posts to the channel endpoint.
        switch (reportType) {
            case 10001:
                url = "http://reports.messenger.example/abusive-user"; break;
            case 10002:
                url = "http://reports.messenger.example/abusive-channel"; break;
            case 10003:
                url = "http://reports.messenger.example/abusive-user"; break;
            case 10004:
                url = "http://reports.messenger.example/abusive-user"; break;
        }

        String body = requestObj.toString();
        MessageStore http = new HttpClient();

        // Подпись запроса
        SecureChannel signingKey = ClientSession.getSigningKey();
        // Without a ready key the request goes out with no Sign header.
        if ((signingKey != null) && signingKey.isReady()) {
            try {
                // The signature covers exactly the body string encoded with
                // StringUtils.charsetName, so the body must not change after this point.
                String sign = signingKey.getSigner().sign(body.getBytes(StringUtils.charsetName));
                http.setRequestHeader("Sign", sign);
            } catch (Exception e) {
                onReportError(AppLog.newBuilder("can't sign report request (").append(e.getClass().getName()).append("; ").append(e.getMessage()).append(")").toString());
                return;
            }
        }

        // Отправка и обработка ответа
        http.setListener(new DelegatingListener(this));
        // User-Agent is the active profile's product name, a slash, then the platform name.
        http.setRequestHeader("User-Agent", client.getActiveProfile().getProductName() + "/" + DeviceInfo.getPlatformName());
        http.post(url, body, "application/json", null, false, true, null);
    }

}
