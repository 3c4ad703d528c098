/*
 * Single-method listener that receives the EventType of each event.
 */
package app.mda.client.impl.callback;

import app.mda.client.model.EventType;

/**
 * Internal helper interface
 */
public interface AuthEventListener {
  public void onEvent(EventType eventType);
}
