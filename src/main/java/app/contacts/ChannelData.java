package app.contacts;

/**
 * Type of Channel.channelData. Channel copies it along with its other fields and hands it out
 * through getChannelData; nothing in the app fills it, so it carries no data of its own.
 */
public class ChannelData {
}
