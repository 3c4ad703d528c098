package com.seldezo.client.core.analytics;

/**
 * A status or sign-in analytics event (status changes, emergency mode started).
 */
public class SignInEvent extends WrappedEvent {

    /** Makes the status and emergency events. */
    public static final class Factory {
        private Factory() {
        }

        /** Status changed from the menu: status code 0 offline, 2 available (solo), 3 busy. */
        public SignInEvent create(int status, boolean solo) {
            return StatusEvents.INSTANCE.menuStatusEvent(status, solo);
        }

        /** Emergency mode started by button with outcome result. */
        public SignInEvent create(Object button, Object result) {
            BasicAnalyticsEvent event = new BasicAnalyticsEvent("emergency_mode_initiated");
            event.put("button", button != null ? button.toString().toLowerCase(java.util.Locale.ROOT) : null);
            event.put("outcome", result != null ? result.toString().toLowerCase(java.util.Locale.ROOT) : null);
            return new SignInEvent(event);
        }
    }

    public static final Factory FACTORY = new Factory();

    public SignInEvent(AnalyticsEvent event) {
        super(event);
    }
}
