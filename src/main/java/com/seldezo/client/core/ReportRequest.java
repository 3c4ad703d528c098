package com.seldezo.client.core;

/**
 * An abuse report (user, channel, channel user or image) as the report screens send it: a
 * ReportSender whose outcome comes as onSuccess / onFailure.
 */
public abstract class ReportRequest extends ReportSender {

    public ReportRequest(ClientSession client) {
        super(client);
    }

    public abstract void onSuccess();

    public abstract void onFailure(String error);

    @Override
    protected void onReportSent() {
        onSuccess();
    }

    @Override
    protected void onReportError(String errorDescription) {
        onFailure(errorDescription);
    }

    /** Reports a user for what they did in channel. */
    public void reportChannelUser(String userName, String channel, String description) {
        reportUserInChannel(userName, channel, description);
    }

    /** Reports an image a user posted in channel. */
    public void send(String userName, String channel, String imageId) {
        reportBadImage(userName, channel, imageId);
    }
}
