package com.seldezo.client.core.events;

/**
 * A named contact changed (type 50), as the session posts it; also a ChannelNameEvent and a
 * NameEvent for the screens that read it so.
 */
public class NamedEvent extends ChannelNameEvent {
    public NamedEvent(String name) {
        super(name);
    }
}
