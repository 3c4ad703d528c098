/*
 * Direction of a message action, incoming or outgoing, as carried by ActionEvent.
 */
package com.seldezo.client.core.events;

public enum ActionType {
    ACTION_MESSAGE_IN,
    ACTION_MESSAGE_OUT
}
