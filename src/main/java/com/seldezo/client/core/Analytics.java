package com.seldezo.client.core;

import com.seldezo.client.core.metrics.AnalyticsTracker;
import com.seldezo.platform.AudioRouter;
import com.seldezo.platform.input.KeyProcessor;
import com.seldezo.platform.input.PttInput;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app-wide services the client start-up sets once (audio platform, PTT input, device and
 * state monitors, button and media key handling) and the analytics tracker, for code that has no
 * other way to reach them. Getters return null for a service not set (yet).
 */
public final class Analytics {
    private static final AnalyticsTracker tracker = new AnalyticsTracker();
    private static final NotificationIntents notificationIntents = new NotificationIntents();
    private static volatile DeviceCrypto crypto;
    private static volatile AudioRouter audio;
    private static volatile Object audioEventHandler;
    private static volatile Object deviceProvider;
    private static volatile Object stateMonitor;
    private static volatile Object appIdentity;
    private static volatile PttInput pttInput;
    private static volatile lib.core.devices.SppDeviceManager sppDeviceManager;
    private static volatile ReceiverRegistry receiverRegistry;
    private static volatile shared.app.control.ButtonController buttonController;
    private static volatile KeyProcessor mediaKeyHandler;
    private static volatile MediaButtons mediaButtons;
    private static volatile ClientSession session;
    private static volatile Object rennoTia;

    private Analytics() {
    }

    /** Listens to the media buttons (headset keys) while started. */
    public interface MediaButtons {
        void start(Object source);

        void stop();
    }

    /** Extras and request codes of the PendingIntents that notifications carry. */
    public static final class NotificationIntents {
        private final AtomicInteger requestCode = new AtomicInteger(1000);

        /** The extra that marks an intent as coming from a notification. */
        public String getExtraName() {
            return "com.seldezo.fromNotification";
        }

        /** A request code no other notification intent of this run has. */
        public int nextRequestCode() {
            return requestCode.incrementAndGet();
        }
    }

    // ---- analytics

    public static AnalyticsTracker getInstance() { return tracker; }
    public static AnalyticsTracker getTracker() { return tracker; }
    public static AnalyticsTracker get() { return tracker; }
    public static AnalyticsTracker tracker() { return tracker; }
    public static AnalyticsTracker getAnalytics() { return tracker; }

    // ---- services set at start-up

    public static AudioRouter getAudio() { return audio; }
    public static void setAudioPlatform(AudioRouter value) { audio = value; }
    public static void setAudioEventHandler(Object value) { audioEventHandler = value; }
    public static Object getAudioEventHandler() { return audioEventHandler; }
    public static void setDeviceProvider(Object value) { deviceProvider = value; }
    public static Object getDeviceProvider() { return deviceProvider; }
    public static void setStateMonitor(Object value) { stateMonitor = value; }
    public static Object getStateMonitor() { return stateMonitor; }
    public static void setAppIdentity(Object value) { appIdentity = value; }
    public static Object getAppIdentity() { return appIdentity; }
    public static PttInput getPttInput() { return pttInput; }
    public static PttInput pttInput() { return pttInput; }
    public static void setPttInput(PttInput value) { pttInput = value; }
    public static lib.core.devices.SppDeviceManager getSppDeviceManager() { return sppDeviceManager; }
    public static void setSppDeviceManager(lib.core.devices.SppDeviceManager value) { sppDeviceManager = value; }
    public static ReceiverRegistry getReceiverRegistry() { return receiverRegistry; }
    public static void setReceiverRegistry(ReceiverRegistry value) { receiverRegistry = value; }
    public static shared.app.control.ButtonController getButtonController() { return buttonController; }
    public static void setButtonController(shared.app.control.ButtonController value) { buttonController = value; }
    public static KeyProcessor getMediaKeyHandler() { return mediaKeyHandler; }
    public static void setMediaKeyHandler(KeyProcessor value) { mediaKeyHandler = value; }
    public static MediaButtons getMediaButtons() { return mediaButtons; }
    public static void setMediaButtons(MediaButtons value) { mediaButtons = value; }
    public static NotificationIntents getNotificationIntents() { return notificationIntents; }

    /** Whether the PTT buttons are blocked: while a plugin restriction locks the user out (lockedOut). */
    public interface InputConfig {
        boolean isBlocked();
    }

    private static final InputConfig inputConfig = () -> com.seldezo.platform.plugins.PluginRegistry.currentHost()
            .getRestrictions().getValue().contains(com.seldezo.core.CoreConstants.lockedOut);

    public static InputConfig getInputConfig() { return inputConfig; }

    private static final java.util.concurrent.ExecutorService commandQueue =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, "app commands"));

    /** The queue app-wide commands (DismissCommand ...) run on, one after another. */
    public static java.util.concurrent.ExecutorService getCommandQueue() { return commandQueue; }

    private static volatile Runnable sdkInitializer;

    /** Keeps the SDK set-up of the app (SdkInitializer) and runs it. */
    public static void setSdkInitializer(Runnable value) {
        sdkInitializer = value;
        value.run();
    }

    /** The device crypto (RSA keys, AES ciphers), made on first use. */
    public static DeviceCrypto getCrypto() {
        DeviceCrypto c = crypto;
        if (c == null) {
            synchronized (Analytics.class) {
                if (crypto == null) crypto = new DeviceCrypto();
                c = crypto;
            }
        }
        return c;
    }

    /** The client session, once made. */
    /** The RennoTia headset SDK connection the app opened (kept for the life of the process). */
    public static void setRennoTia(Object value) { rennoTia = value; }
    /**
     * The Telo device controller the app opened: its sub-LCD is the sink (ServiceLocator's history
     * store) where the button pipeline shows the contacts mode and the session its selection.
     */
    public static void setTeloController(SearchResultSink value) { ServiceLocator.setHistoryStore(value); }
    public static ClientSession getSession() { return session; }
    public static void setSession(ClientSession value) { session = value; }
}
