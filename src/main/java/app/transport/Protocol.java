package app.transport;

/**
 * Replies to server-initiated commands: an error reply is the JSON object {"error":"<code>"}, as
 * MessageBuilder.buildErrorPacket writes it (success replies are {"status":"success"}).
 */
public final class Protocol {
	private Protocol() {
	}

	public static String getErrorMessage(String error) {
		return MessageBuilder.buildErrorPacket(error);
	}
}
