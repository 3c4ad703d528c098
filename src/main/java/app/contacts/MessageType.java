package app.contacts;

/**
 * Kinds of direct message a contact can have blocked or allowed: voice messages and all other
 * (text, image, location, alert) messages.
 */
public enum MessageType {
    DIRECT_VOICE_MESSAGE,
    DIRECT_NON_VOICE_MESSAGE
}
