/*
 * Declares a catalogue of optional hooks for one object that receives alerts and events. Each
 * query method has a default that answers false, and each callback has a default that does
 * nothing. An implementer therefore overrides only the cases it handles and inherits refusal or
 * silence for the rest.
 */
package com.seldezo.client.core;

import app.contacts.AdhocConversation;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.collections.WaitSignal;

/**
 * Every can* and is* default returns false, and every on* method and update default has an empty
 * body. An object that overrides nothing refuses every action, reports every state as off, and
 * ignores every event.
 */
public interface Alerter {
	/**
	 * The can* checks receive the caller's WaitSignal. The defaults never look at it, so passing
	 * it has no effect unless an implementer overrides the check.
	 */
	default boolean canStart(WaitSignal locker) {
		return false;
	}
	
	default void onStart(ContactItem contactItem) {
	}
	
	default boolean canSend(WaitSignal locker) {
		return false;
	}
	
	default boolean canReceive(WaitSignal locker) {
		return false;
	}
	
	default boolean canRetry(WaitSignal locker) {
		return false;
	}
	
	default boolean canWait(WaitSignal locker) {
		return false;
	}
	
	default boolean canFinish(WaitSignal locker) {
		return false;
	}
	
	default boolean canAbort(WaitSignal locker) {
		return false;
	}
	
	default boolean canConnect(WaitSignal locker) {
		return false;
	}
	
	/**
	 * Connection-related callbacks pass the ContactItem and ChannelUser involved. onDisconnect and
	 * onUserStatus add a string, and onData adds the raw bytes. The defaults ignore all of these
	 * arguments.
	 */
	default void onConnect(ContactItem contactItem, ChannelUser channelUser) {
	}
	
	default boolean canPause(WaitSignal locker) {
		return false;
	}
	
	default void onResume() {
	}
	
	default void onData(ContactItem contactItem, ChannelUser channelUser, byte[] b) {
	}
	
	default void onTimeout() {
	}
	
	default void onRetry() {
	}
	
	default boolean canDrop(WaitSignal locker) {
		return false;
	}
	
	default void onLogin() {
	}
	
	default void onLogout() {
	}
	
	default void onDisconnect(ContactItem contactItem, ChannelUser channelUser, String s) {
	}
	
	default void onUserStatus(ContactItem contactItem, ChannelUser channelUser, String s) {
	}
	
	default void onFailure(ContactItem contactItem, String s) {
	}
	
	default boolean canAccept(WaitSignal locker) {
		return false;
	}
	
	default boolean canUpdate(WaitSignal locker) {
		return false;
	}
	
	default boolean isReady() {
		return false;
	}
	
	default boolean canSkip(WaitSignal locker) {
		return false;
	}
	
	default boolean isConnected() {
		return false;
	}
	
	default boolean canReplace(WaitSignal locker) {
		return false;
	}

	/**
	 * Takes a ConfigValue, unlike the other argument-free lifecycle callbacks. The default drops
	 * it.
	 */
	default void onEvent(ConfigValue request) {
	}

	default void onReset() {
	}
	
	default boolean isActive() {
		return false;
	}

	default void onFlush() {
	}

	default void onPause() {
	}

	default boolean isClosed() {
		return false;
	}

	default boolean isOpen() {
		return false;
	}

	default boolean isEnabled() {
		return false;
	}

	default boolean isWaiting() {
		return false;
	}

	default boolean isBusy() {
		return false;
	}

	default boolean canEnqueue(WaitSignal locker) {
		return false;
	}

	default void onQuit() {
	}
	
	/**
	 * Like the other can* checks but with an extra StateListener. The default ignores both
	 * arguments and answers false.
	 */
	default boolean canDropWithCondition(WaitSignal locker, StateListener condition) {
		return false;
	}

	/**
	 * Receives a text message together with the AdhocConversation it belongs to. The default
	 * discards both.
	 */
	default void onMessage(AdhocConversation conversation, String message) {
	}

	/**
	 * Receives the WaitSignal just as the can* checks do. The default does nothing with it.
	 */
	default void onItemDone(WaitSignal locker) {
	}

	/** The emergency countdown's last second (its end sound). */
	default void onSingleUpdate(WaitSignal locker) {
	}

	/** An emergency countdown second with more to come (its middle sound). */
	default void onMultipleUpdate(WaitSignal locker) {
	}

	default void onIdle() {
	}

	default void onWake() {
	}

	default void onSleep() {
	}

	default boolean canCancel(WaitSignal locker) {
		return false;
	}
	
	default boolean canClose(WaitSignal locker) {
		return false;
	}

	default void onSettled() {
	}

	default void update() {
	}

	/** Dispatch call alerts (the talk screen banner): a call came in, ended, was accepted, failed. */
	default void onReceived() {
	}

	default void onEnded() {
	}

	default void onAccepted() {
	}

	default void onError() {
	}
}
