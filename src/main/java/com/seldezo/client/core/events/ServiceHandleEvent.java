package com.seldezo.client.core.events;

/**
 * The server asks the app to hand something to another app or page (type 124): action, title,
 * message and URL.
 */
public class ServiceHandleEvent extends Event {
    private final String action;
    private final String title;
    private final String message;
    private final String url;

    public ServiceHandleEvent(String action, String title, String message, String url) {
        super(124);
        this.action = action;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
