/*
 * Decides where app audio goes: the speaker, the earpiece, a Bluetooth headset over SCO or a
 * selected wearable. It also holds Android audio focus while counted holds are open. Callers take
 * and give back holds in pairs: post/postRelease for devices, restart/close for focus,
 * connect/disconnect for recording, rebuild/finishRebuild for start. Most changes lead to
 * updateRouting, which starts or stops the Bluetooth service, sets the speakerphone and requests
 * or abandons focus. A runnable that must wait for SCO is parked in a start or stop map under a
 * 1.5 s timer id, and it runs when onChanged reports a settled SCO state or when the timer fires.
 * Route policy follows the smart mode setting, and a change of mode is only applied once no device
 * or focus hold is open.
 */
package com.seldezo.platform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import app.audio.jitter.AudioListener;
import app.sortkeys.SortableItem;
import com.seldezo.client.core.AppLog;
import app.collections.ItemList;
import app.collections.PlaybackController;
import app.collections.LongValue;
import app.collections.Session;
import app.collections.StringUtils;
import app.collections.ProgressCallback;
import app.util.BufferPool;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigSet;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.Dispatcher;
import com.seldezo.platform.ptt.ProfiledButton;
import com.seldezo.ui.AudioFocusHandler;
import com.seldezo.ui.Svc;
import com.seldezo.ui.SeldezoBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AudioRouter implements ProgressCallback, PlatformAudio, PlaybackController, lib.core.devices.SppDeviceManager {
    /**
     * Focus gain currently held (2 or 3, as requested in updateRouting), or 0 when none; it is set
     * only after a granted request.
     */
    int focusType;
    /**
     * Open focus holds. They are changed only inside UI-runner tasks: restart, close and release.
     */
    private int focusCount;
    /**
     * Open recording holds, counted by connect and disconnect.
     */
    private int recordCount;
    /**
     * Open start holds, counted by rebuild and finishRebuild.
     */
    private int startCount;
    /**
     * Whether SCO was already up when routing first switched to Bluetooth; it is reported in the
     * revert log.
     */
    private boolean scoConnected;
    /**
     * Set when a stop is issued while SCO is not yet disconnected. While set, a new switch to
     * Bluetooth waits in updateRouting. onChanged clears it on DISCONNECTED in ONDEMAND mode.
     */
    private boolean scoStarting;
    /**
     * A Bluetooth start was requested and not yet answered; onChanged clears it on every state
     * except CONNECTING.
     */
    private boolean scoPending;
    /**
     * Number of 100 ms waits taken so far for a pending SCO stop; capped at 10.
     */
    private int retryCount;
    /**
     * Speaker choice last passed to applyState.
     */
    boolean speakerOn;
    /**
     * Whether Bluetooth is the chosen route, as last passed to applyState.
     */
    boolean btActive;
    boolean speakerDefault = true;
    /**
     * True from applyState until the UI task in applyAudioMode runs; isOpen and isChanging report
     * it.
     */
    private boolean modePending;
    /**
     * Set once the non-ONDEMAND path has started the Bluetooth service; while it is set, tryRoute
     * does nothing. onChanged clears it when SCO drops.
     */
    private boolean modeApplied;
    /**
     * True between startDeviceScan and removeQueue; isActive reports it.
     */
    private boolean deviceListActive;
    /**
     * Set by clearAll after a call ends with Bluetooth chosen. onUpdate then reapplies Bluetooth
     * unless suspend or applyState cleared it first.
     */
    private boolean resumePending;
    /**
     * Open device holds. They are changed only in UI-runner tasks: post, postRelease and release.
     */
    private int deviceCount;
    protected AudioManager audioManager;
    /**
     * Mode in force now. defaultMode is the one the setting asks for, and updateRouting copies it
     * over only when no hold is open.
     */
    AudioMode currentMode = AudioMode.IMMEDIATE;
    private AudioMode defaultMode = AudioMode.IMMEDIATE;
    /**
     * Wearables that can be selected, kept in comparator order through BufferPool.
     */
    private final ItemList devices = new ObjectList();
    final ItemList listeners = new ObjectList();
    /**
     * Start and stop waiters, each keyed by the id of its 1.5 s timeout timer; scheduleCallback
     * and releaseCallbacks share them.
     */
    private final Map startCallbacks = new HashMap<>();
    private final Map stopCallbacks = new HashMap<>();
    /**
     * True during a phone call. It starts from Svc.isInCall, suspend sets it and clearAll clears
     * it; while it is true, routing only dispatches runnables.
     */
    private boolean suspended;
    protected final ConfigValue smartModeSetting;
    protected final ConfigValue legacyBluetoothSetting;
    /**
     * Id of the 3 s Bluetooth debounce timer, or 0 when none is pending; it also serves as the
     * lock for that id.
     */
    private final LongValue scoTimerId;
    /**
     * While true, ONDEMAND routing to Bluetooth also needs recording or a running service, and
     * postRelease acts at once rather than after 3 s.
     */
    private boolean preferFocus = true;
    private AudioFocusHandler focusListener;
    /**
     * Focus tasks are built once and reused, so every restart or close posts the same runnable.
     */
    private Runnable focusAcquireTask;
    private Runnable focusReleaseTask;
    private BroadcastReceiver headsetReceiver;
    private boolean headsetPref;
    private String wearableId;
    /**
     * Selected wearable. getSession ranks it above every other route.
     */
    private SortableItem preferredDevice;
    /**
     * Route decided by the previous updateRouting run, compared with the new decision to detect a
     * change.
     */
    private boolean btRequested;
    private boolean speakerRouted;
    /**
     * Speaker and Bluetooth values applied at the last switch to Bluetooth, compared in
     * updateRouting to see if a re-switch is needed.
     */
    private boolean speakerLast;
    private boolean btEnabledLast;
    /**
     * Cached route policy. getModeHandler replaces it when currentMode changes.
     */
    private AudioRoutePolicy modeHandler;
    private PttTonePlayer tonePlayer;
    private int sdkVersion;
    /**
     * Controller for SPP button devices, fetched lazily by connectHeadsetSource; null until that
     * succeeds.
     */
    private AudioDeviceController headsetSource;
    protected final ConfigSet settings;
    PlatformService platformService;

    public AudioRouter(ConfigSet configSet) {
        this.settings = configSet;
        this.smartModeSetting = configSet.getSmartModeSetting();
        this.legacyBluetoothSetting = this.settings.getLegacyBluetoothSetting();
        this.sdkVersion = Build.VERSION.SDK_INT;
        // A router built during a phone call starts suspended, so no routing happens until
        // clearAll.
        this.suspended = Svc.isInCall();
        this.scoTimerId = new LongValue();
        Context context = ServiceLocator.getAppContext();
        try {
            // "audio" is the Context.AUDIO_SERVICE name. A failure leaves audioManager null, and
            // each audio call below then logs a warning or skips its work.
            this.audioManager = (AudioManager) context.getSystemService("audio");
        }
        catch (Throwable ignored) {
        }
        if (this.audioManager == null) {
            AppLog logger = ServiceLocator.getLogger();
            if (logger != null) {
                logger.warn("can't obtain the audio manager");
            }
        }
        this.headsetPref = (Boolean) configSet.getHeadsetPrefSetting().getValue();
        this.wearableId = configSet.getString("userWantsWearable");
        // Smart mode on selects ONDEMAND; off selects IMMEDIATE. Both current and default mode
        // start from it.
        AudioMode defaultMode = (Boolean) this.smartModeSetting.getValue() ? AudioMode.ONDEMAND : AudioMode.IMMEDIATE;
        this.defaultMode = defaultMode;
        this.currentMode = defaultMode;
        this.platformService = new BluetoothHeadsetManager(this);
        // getModeHandler builds its policy around platformService, so the service must be created
        // on the line above first.
        ServiceLocator.getFileStore().info("(AUDIO) Mode: " + this.getModeHandler().getRoute());
        if (this.platformService != null) {
            this.applyLegacyBluetoothMode();
        }
        this.platformService.clear();
        this.tonePlayer = this.createTonePlayer();
        // The initial route is the default speaker choice. Bluetooth is on only when it is
        // preferred and its service is available.
        this.speakerRouted = this.speakerDefault;
        this.applyState(this.speakerRouted, this.headsetPref && this.platformService.isAvailable());
    }

    /**
     * Maps the legacy Bluetooth setting to an AGC mode: 1 gives ON, 2 gives OFF and any other
     * value gives AUTO. Called from the constructor and again by the observer added in start.
     */
    private void applyLegacyBluetoothMode() {
        if (this.platformService == null) {
            return;
        }
        int mode = (Integer) this.settings.getLegacyBluetoothSetting().getValue();
        AgcMode legacyMode;
        if (mode != 1) {
            if (mode != 2) {
                legacyMode = AgcMode.AUTO;
            } else {
                legacyMode = AgcMode.OFF;
            }
        } else {
            legacyMode = AgcMode.ON;
        }
        ServiceLocator.getFileStore().info("(AUDIO) Bluetooth legacy mode: " + AgcMode.describe(legacyMode));
        this.platformService.addListener(legacyMode);
    }

    /**
     * Reruns routing on the UI runner with no runnable to hand on. Used after settings changes,
     * disconnect and the post-call resume.
     */
    private void requestUpdate() {
        ServiceLocator.getUiRunner().post(() -> this.updateRouting(null));
    }

    private AudioRoutePolicy getModeHandler() {
        AudioRoutePolicy modeHandler = this.modeHandler;
        // A cached handler whose route no longer matches the current mode is reset and replaced
        // by a new one for the current mode.
        if (modeHandler != null && modeHandler.getRoute() != this.currentMode) {
            modeHandler.onReset();
            modeHandler = null;
        }
        if (modeHandler == null) {
            // The policy is chosen by the ordinal of currentMode: 0 gives the immediate policy, 1
            // the on-demand one, and any other value the HQ one.
            switch (this.currentMode.ordinal()) {
                case 0:
                    modeHandler = new ImmediateRoutePolicy(this.platformService, this);
                    break;
                case 1:
                    modeHandler = new OnDemandRoutePolicy(this.platformService, this);
                    break;
                default:
                    modeHandler = new HqRoutePolicy(this.platformService, this);
                    break;
            }
        }
        this.modeHandler = modeHandler;
        return modeHandler;
    }

    /**
     * Restarts a 3 s debounce on Bluetooth changes: a pending timer is cancelled and replaced, and
     * only the first change logs. onUpdate receives the timer id when it fires.
     */
    private void startScoTimer() {
        synchronized (this.scoTimerId) {
            if (this.scoTimerId.getValue() > 0L) {
                PowerManagerImpl.getInstance().cancel(this.scoTimerId.getValue());
            } else {
                ServiceLocator.getFileStore().info("(AUDIO) Bluetooth headset changed");
            }
            this.scoTimerId.setValue(PowerManagerImpl.getInstance().schedule(3000L, 0L, this, "bluetooth state"));
        }
    }

    /**
     * Called from onEnabledChanged's delayed tasks once Bluetooth comes on.
     */
    private void stopVoiceRecording() {
        // The BLE button controller is released only with a network session that has PTT buttons.
        if (ServiceLocator.getNetwork() != null && ServiceLocator.getPttButtons().hasButtons()) {
            PlatformAudioController bleButtons = ServiceLocator.getBleButtonController();
            if (bleButtons == null) {
                return;
            }
            bleButtons.release();
        }
    }

    /**
     * Fetches the button controller on first use and installs the state and device callbacks.
     * refresh then registers the SPP buttons. If no controller exists yet, the field stays null
     * and the next call tries again.
     */
    private void connectHeadsetSource() {
        if (this.headsetSource != null) {
            this.refresh();
            return;
        }
        AudioDeviceController controller = AppServices.getButtonService();
        this.headsetSource = controller;
        if (controller == null) {
            return;
        }
        controller.setStateCallback(new BluetoothEventHandler(this));
        controller.setListener(new DeviceControllerListener(this));
        this.refresh();
    }

    /**
     * Mode path for IMMEDIATE: it starts or stops the Bluetooth service outright instead of per
     * use. Any other mode just dispatches the runnable. The runnable either waits in a start or
     * stop map or is dispatched, never both.
     */
    private void applyAudioMode(Runnable runnable) {
        this.updateAudioState(false);
        if (this.currentMode != AudioMode.IMMEDIATE) {
            Dispatcher.dispatch(runnable, null);
            return;
        }
        // The work runs on the UI runner, so the counts and flags read here are in the same state
        // the holds left them.
        ServiceLocator.getUiRunner().post(() -> {
            boolean dispatched = false;
            if (this.currentMode != AudioMode.ONDEMAND && this.platformService != null && !this.suspended) {
                // Bluetooth is only touched while some hold is open or the mode is already
                // applied, so an idle router does not bring SCO up.
                if (this.startCount > 0 || this.recordCount > 0 || this.deviceCount > 0 || this.modeApplied) {
                    dispatched = true;
                    if (this.btActive) {
                        if (!this.modeApplied) {
                            ServiceLocator.getFileStore().info("(AUDIO) Applying audio mode");
                        }
                        this.modeApplied = true;
                        // The runnable waits until onChanged reports SCO leaving CONNECTING, or
                        // until its 1.5 s timeout.
                        this.scheduleCallback(this.startCallbacks, runnable);
                        this.platformService.start();
                        if (runnable == null) {
                            dispatched = false;
                        }
                    } else if (this.modeApplied) {
                        this.scheduleCallback(this.stopCallbacks, runnable);
                        this.platformService.stop();
                        boolean hasRunnable = runnable != null;
                        // Turning Bluetooth off restores the speaker choice, but the speaker stays
                        // off while a wired headset is plugged.
                        this.setSpeakerphone(this.speakerOn && !this.isBusy());
                        dispatched = hasRunnable;
                    } else {
                        dispatched = false;
                    }
                }
                // The mode is now applied, so isOpen turns false and listeners are told below.
                this.modePending = false;
                this.updateAudioState(false);
            }
            if (!dispatched) {
                Dispatcher.dispatch(runnable, null);
            }
        });
    }

    /**
     * Sends the shared state event. Callers pass true when the wearable list or selection changed
     * and false otherwise.
     */
    private void updateAudioState(boolean bl) {
        SeldezoBase.getInstance().sendEventWithFlag(bl);
    }

    /**
     * Returns true only when the runnable has been handed on, to the dispatcher, to the retry below
     * or to a start or stop callback map, and will run later. On false the caller must run it itself. Every exit
     * keeps the rule that the runnable runs exactly once.
     */
    private boolean updateRouting(Runnable runnable) {
        // With routing impossible the runnable is dispatched here. That counts as handed on, so
        // the caller must not run it too.
        if (this.suspended || this.platformService == null || this.audioManager == null) {
            Dispatcher.dispatch(runnable, null);
            return runnable != null;
        }
        boolean routeToBt;
        synchronized (this) {
            // Example: ONDEMAND, one device hold, preferFocus true, no recording and one start
            // hold gives Bluetooth only while the service is running. With recordCount 1 it gives
            // Bluetooth regardless.
            routeToBt = this.currentMode == AudioMode.ONDEMAND && (this.deviceCount > 0 || this.focusCount > 0) && (!this.preferFocus || this.recordCount > 0 || this.startCount > 0 && this.platformService.isRunning());
        }
        boolean changed;
        // A change is either a new route decision or, while staying on Bluetooth, a Bluetooth or
        // speaker choice that differs from the one last applied. Example: btEnabledLast true and
        // btActive now false means changed.
        if (routeToBt == this.btRequested) {
            if (routeToBt) {
                boolean wantBt = this.btEnabledLast && !this.scoStarting;
                changed = wantBt != this.btActive || !this.btActive && this.speakerLast != this.speakerOn;
            } else {
                changed = false;
            }
        } else {
            changed = true;
        }
        boolean bl;
        if (changed) {
            // Wait for a pending SCO disconnect before switching again
            if (routeToBt && this.scoStarting && this.retryCount < 10) {
                ++this.retryCount;
                ServiceLocator.getUiRunner().schedule(() -> this.updateRouting(runnable), 100);
                return true;
            }
            this.retryCount = 0;
            BluetoothAudioState bluetoothAudioState = this.platformService.getState();
            // On the first switch to Bluetooth, the prior SCO and speakerphone state is saved so
            // that the later revert branch can restore it.
            if (routeToBt && !this.btRequested) {
                if (bluetoothAudioState != BluetoothAudioState.UNKNOWN) {
                    if (!this.scoPending && !this.scoStarting) {
                        this.scoConnected = bluetoothAudioState != BluetoothAudioState.DISCONNECTED;
                    }
                } else {
                    this.scoConnected = false;
                }
                boolean speakerphoneOn;
                if (this.audioManager == null) {
                    speakerphoneOn = false;
                } else {
                    // Assumed on if the query throws. A plugged wired headset makes the saved
                    // speaker state false on the next line.
                    speakerphoneOn = true;
                    try {
                        speakerphoneOn = this.audioManager.isSpeakerphoneOn();
                    }
                    catch (Throwable ignored) {
                    }
                }
                this.speakerRouted = speakerphoneOn && !this.isBusy();
            }
            boolean speaker;
            boolean bluetooth;
            // Reverting uses the saved speaker state. Switching records the applied values for the
            // comparison at the top.
            if (!routeToBt) {
                speaker = this.speakerRouted;
                ServiceLocator.getFileStore().info("(AUDIO) Reverting to bt = " + this.scoConnected + ", spk = " + this.speakerRouted);
                bluetooth = false;
            } else {
                bluetooth = this.btActive;
                this.btEnabledLast = bluetooth;
                speaker = this.speakerOn;
                this.speakerLast = speaker;
                ServiceLocator.getFileStore().info("(AUDIO) Switching to bt = " + this.btEnabledLast + ", spk = " + this.speakerLast);
            }
            this.btRequested = routeToBt;
            // When SCO is already CONNECTED and no stop is pending, nothing waits and the caller
            // runs the runnable itself. Otherwise it waits for the start report.
            if (bluetooth) {
                if (bluetoothAudioState == BluetoothAudioState.CONNECTED && !this.scoStarting) {
                    bl = false;
                } else {
                    bl = routeToBt && runnable != null;
                    if (routeToBt) {
                        this.scheduleCallback(this.startCallbacks, runnable);
                        this.scoPending = true;
                    }
                }
                this.platformService.start();
            } else {
                // Stopping while SCO is still up or connecting: the runnable waits for
                // DISCONNECTED, and scoStarting makes a quick switch back wait at the retry above.
                if (!routeToBt && bluetoothAudioState != BluetoothAudioState.DISCONNECTED) {
                    bl = runnable != null;
                    this.scheduleCallback(this.stopCallbacks, runnable);
                    this.scoStarting = true;
                } else {
                    bl = false;
                }
                this.scoPending = false;
                this.platformService.stop();
            }
            // The speakerphone is set only when Bluetooth is not carrying the audio, and never
            // while a wired headset is plugged.
            if (!bluetooth) {
                this.setSpeakerphone(speaker && !this.isBusy());
            }
        } else if (routeToBt && this.scoPending) {
            this.scheduleCallback(this.startCallbacks, runnable);
            bl = runnable != null;
        } else if (routeToBt || !this.scoStarting) {
            bl = false;
        } else {
            this.scheduleCallback(this.stopCallbacks, runnable);
            bl = runnable != null;
        }
        // Precedence makes this (ONDEMAND with device holds) or any focus hold. The gain is 2,
        // logged as full, while recording, and 3, logged as ducking, otherwise; it is re-requested
        // only when it differs from the held one.
        if (this.currentMode == AudioMode.ONDEMAND && this.deviceCount > 0 || this.focusCount > 0) {
            int focusGain = this.recordCount > 0 ? 2 : 3;
            if (focusGain != this.focusType) {
                if (this.focusListener == null) {
                    this.focusListener = new AudioFocusChangeHandler(this);
                }
                AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = this.focusListener.getFocusListener();
                // The stream type for the request comes from getTimeout: 0 or 3, which getLabel
                // names "phone call" and "music".
                int streamType = this.getTimeout();
                int result;
                if (this.audioManager == null) {
                    ServiceLocator.getFileStore().warn("(AUDIO) Failed to request audio focus (no audio manager)");
                    result = -1;
                } else {
                    try {
                        result = this.audioManager.requestAudioFocus(onAudioFocusChangeListener, streamType, focusGain);
                    }
                    catch (Throwable throwable) {
                        ServiceLocator.getFileStore().error("(AUDIO) Failed to request audio focus", throwable);
                        result = -1;
                    }
                }
                // 1 is AudioManager's granted result. -1 marks the local failures already logged
                // above, so they are not logged twice.
                if (result == 1) {
                    this.focusType = focusGain;
                    ServiceLocator.getFileStore().info("(AUDIO) Acquired " + (focusGain == 3 ? "ducking" : "full") + " audio focus");
                } else if (result != -1) {
                    ServiceLocator.getFileStore().warn("(AUDIO) Failed to acquire audio focus (" + result + ")");
                }
            }
        } else if (this.focusType != 0) {
            // focusType is cleared before abandoning, so a failed abandon is not retried.
            // focusListener exists here because focusType becomes non-zero only after it is
            // created.
            this.focusType = 0;
            AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = this.focusListener.getFocusListener();
            int result;
            if (this.audioManager == null) {
                ServiceLocator.getFileStore().warn("(AUDIO) Failed to abandon audio focus (no audio manager)");
                result = -1;
            } else {
                try {
                    result = this.audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                }
                catch (Throwable throwable) {
                    ServiceLocator.getFileStore().error("(AUDIO) Failed to abandon audio focus", throwable);
                    result = -1;
                }
            }
            if (result == 1) {
                ServiceLocator.getFileStore().info("(AUDIO) Released audio focus");
            } else if (result != -1) {
                ServiceLocator.getFileStore().warn("(AUDIO) Failed to release audio focus (" + result + ")");
            }
        }
        // Apply a mode change deferred while devices or focus were held
        if (this.deviceCount == 0 && this.focusCount == 0) {
            AudioMode targetMode = this.defaultMode;
            if (this.currentMode != targetMode) {
                this.currentMode = targetMode;
                // Entering ONDEMAND stops SCO and sets the speakerphone unless a wired headset is
                // plugged. Any other mode goes through applyState with the speaker on and
                // Bluetooth off.
                if (targetMode == AudioMode.ONDEMAND) {
                    this.scoConnected = false;
                    this.speakerRouted = !this.isBusy();
                    this.platformService.stop();
                    this.setSpeakerphone(this.speakerRouted);
                } else {
                    this.applyState(true, false);
                }
            }
        }
        return bl;
    }

    /**
     * Number of selectable wearables; getWearableCount exposes it.
     */
    @Override
    public int getPriority() {
        return this.devices.size();
    }

    /**
     * A stream value, using the names from getLabel: 6 "bluetooth" when the Bluetooth route is in
     * use. It is 3 "music" for ONDEMAND when focus is preferred, nothing is recording and the
     * service is unavailable or stopped. Without Bluetooth it is 3 on the speaker default, else 0.
     */
    @Override
    public int getRetries() {
        if (this.btActive) {
            if (this.currentMode == AudioMode.ONDEMAND && this.preferFocus && this.recordCount == 0) {
                PlatformService platformService = this.platformService;
                if (platformService == null || !platformService.isAvailable() || !this.platformService.isRunning()) {
                    return 3;
                }
            }
            return 6;
        }
        return this.speakerDefault ? 3 : 0;
    }

    @Override
    public void clearAll() {
        this.suspended = false;
        if (this.btActive) {
            this.resumePending = true;
            if (this.currentMode != AudioMode.ONDEMAND && this.platformService != null) {
                this.platformService.stop();
            }
            this.startScoTimer();
        }
    }

    @Override
    public void onClosed() {
        for (ConnectionListener monitor : this.monitors) {
            monitor.onClosed();
        }
        this.updateAudioState(false);
    }

    @Override
    public void rebuild() {
        synchronized (this) {
            ++this.startCount;
            this.tryRoute(null);
        }
    }

    @Override
    public void refresh() {
        if (this.headsetSource == null) {
            return;
        }
        if (ServiceLocator.getNetwork() == null) {
            return;
        }
        List list = ServiceLocator.getPttButtons().getBluetoothSppButtons();
        if (Svc.isServiceCreated() && list != null) {
            for (int i2 = 0; i2 < list.size(); ++i2) {
                String string = ((ProfiledButton) list.get(i2)).getId();
                if (Strings.isEmpty(string)) continue;
                this.headsetSource.setDefaultDevice(string);
            }
        } else {
            this.headsetSource.release();
        }
    }

    @Override
    public SortableItem getListener() {
        return this.preferredDevice;
    }

    @Override
    public void release() {
        ServiceLocator.getUiRunner().schedule(() -> {
            if (this.focusCount != 0) {
                ServiceLocator.getFileStore().info("(AUDIO) Focus reset: " + this.focusCount);
                this.focusCount = 0;
            }
            if (this.deviceCount != 0) {
                ServiceLocator.getFileStore().info("(AUDIO) Device reset: " + this.deviceCount);
                this.deviceCount = 0;
            }
            this.updateRouting(null);
        }, 0);
    }

    @Override
    public boolean isReady() {
        return this.platformService != null && this.platformService.isAvailable();
    }

    @Override
    public void suspend() {
        this.suspended = true;
        if (this.btActive) {
            this.resumePending = false;
        }
    }

    @Override
    public void start() {
        if (this.headsetReceiver == null) {
            this.headsetReceiver = new HeadsetPlugReceiver(this);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            SeldezoBase.getInstance().registerReceiver(this.headsetReceiver, intentFilter);
        }
        this.smartModeSetting.addObserver(() -> {
            boolean isOndemand = (Boolean) this.smartModeSetting.getValue();
            this.defaultMode = isOndemand ? AudioMode.ONDEMAND : AudioMode.IMMEDIATE;
            ServiceLocator.getFileStore().info("(AUDIO) Smart mode " + (isOndemand ? "on" : "off"));
            this.requestUpdate();
        });
        this.legacyBluetoothSetting.addObserver(this::applyLegacyBluetoothMode);
        // The BLE PTT buttons are connected while the service runs, as the SPP ones (stop ends both).
        PlatformAudioController buttons = ServiceLocator.getBleButtonController();
        if (buttons != null) {
            buttons.setActive(true);
            buttons.release();
        }
    }

    @Override
    public void stop() {
        if (this.headsetReceiver != null) {
            try {
                SeldezoBase.getInstance().unregisterReceiver(this.headsetReceiver);
            }
            catch (Throwable ignored) {
            }
            this.headsetReceiver = null;
        }
        AudioDeviceController controller = this.headsetSource;
        if (controller != null) {
            controller.release();
        }
        PlatformAudioController buttons = ServiceLocator.getBleButtonController();
        if (buttons != null) {
            buttons.setActive(false);
        }
        this.smartModeSetting.register();
        this.legacyBluetoothSetting.register();
    }

    @Override
    public int getTimeout() {
        if (this.btActive) {
            if (this.currentMode == AudioMode.ONDEMAND && this.preferFocus && this.recordCount == 0) {
                PlatformService platformService = this.platformService;
                if (platformService == null || !platformService.isRunning()) {
                    return 3;
                }
            }
            return 0;
        }
        return this.speakerDefault ? 3 : 0;
    }

    @Override
    @SuppressLint(value={"InlinedApi"})
    public void restart() {
        if (this.focusAcquireTask == null) {
            this.focusAcquireTask = () -> {
                ++this.focusCount;
                this.updateRouting(null);
            };
        }
        ServiceLocator.getUiRunner().post(this.focusAcquireTask);
    }

    @Override
    public void startDeviceScan() {
        if (this.headsetSource == null) {
            return;
        }
        this.deviceListActive = true;
        for (AudioDeviceDescriptor descriptor : this.getItems(true)) {
            this.headsetSource.setDefaultDevice(descriptor.getDeviceId());
        }
    }

    @Override
    public boolean isOpen() {
        return this.modePending;
    }

    @Override
    public void close() {
        if (this.focusReleaseTask == null) {
            this.focusReleaseTask = () -> {
                if (this.focusCount > 0) {
                    --this.focusCount;
                    this.updateRouting(null);
                } else {
                    ServiceLocator.getFileStore().warn("(AUDIO) Focus underlock attempted");
                }
            };
        }
        ServiceLocator.getUiRunner().post(this.focusReleaseTask);
    }

    /**
     * Mode path trigger. It returns true only when a non-null runnable went to applyAudioMode.
     * ONDEMAND, suspension or an already applied mode leave everything to updateRouting.
     */
    private boolean tryRoute(Runnable runnable) {
        if (this.suspended || this.currentMode == AudioMode.ONDEMAND || this.modeApplied) {
            return false;
        }
        if (this.startCount > 0 || this.recordCount > 0 || this.deviceCount > 0) {
            this.applyAudioMode(runnable);
            return runnable != null;
        }
        return false;
    }

    @Override
    public void setMuted(boolean bl) {
        boolean saveSettings;
        boolean hadHeadsetPref = this.headsetPref;
        synchronized (this.devices) {
            this.preferredDevice = null;
            saveSettings = hadHeadsetPref | !Strings.isEmpty(this.wearableId);
            this.wearableId = null;
        }
        this.speakerDefault = bl;
        this.headsetPref = false;
        if (saveSettings) {
            this.settings.getHeadsetPrefSetting().setValue(false);
            this.settings.getWearableSetting().setValue(null);
        }
        this.applyState(bl, false);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        for (ConnectionListener monitor : this.monitors) {
            monitor.onEnabledChanged(enabled);
        }
        if (enabled && (this.headsetSource == null || !this.btActive && this.headsetPref)) {
            ServiceLocator.getUiRunner().schedule(() -> {
                if (!this.btActive && this.headsetPref) {
                    ServiceLocator.getFileStore().info("(AUDIO) Restoring bluetooth mode");
                    this.applyState(this.speakerDefault, true);
                }
                this.stopVoiceRecording();
                this.connectHeadsetSource();
            }, 2000);
        } else {
            ServiceLocator.getUiRunner().schedule(() -> {
                if (enabled) {
                    this.stopVoiceRecording();
                }
                this.connectHeadsetSource();
            }, 0);
        }
        if (!enabled) {
            // With the adapter off, Bluetooth is dropped, the speaker follows its default, the
            // mode is reapplied and VOX restarts on the new route.
            this.btActive = false;
            this.speakerOn = this.speakerDefault;
            this.applyAudioMode(null);
            ClientSession session = ServiceLocator.getNetwork();
            if (session != null) {
                session.stopVox();
                session.startVox();
            }
        } else {
            this.updateAudioState(false);
        }
    }

    @Override
    public void removeFilter(AudioListener listener) {
        synchronized (this.listeners) {
            int n2 = this.listeners.locate(listener);
            if (n2 >= 0) {
                this.listeners.remove(n2);
            }
        }
    }

    @Override
    public void setPaused(boolean bl) {
        PttTonePlayer player = this.tonePlayer;
        if (player == null) {
            return;
        }
        if (bl) {
            player.start();
        } else {
            player.stop();
        }
    }

    /**
     * Each waiter's timeout is cancelled and its runnable run while the map lock is held, so the
     * timeout lambda afterwards finds nothing to remove and cannot run it again.
     */
    private void releaseCallbacks(Map map) {
        synchronized (map) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                PowerManagerImpl.getInstance().cancel(((Long) entry.getKey()).longValue());
                ((Runnable) entry.getValue()).run();
            }
            map.clear();
        }
    }

    @Override
    public void connect() {
        synchronized (this) {
            ++this.recordCount;
            this.tryRoute(null);
        }
    }

    /**
     * Logs rather than throws when the audio manager is missing or the call fails.
     */
    public void setSpeakerphone(boolean enabled) {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            ServiceLocator.getFileStore().warn("(AUDIO) Failed to set the speakerphone on (no audio manager)");
            return;
        }
        try {
            audioManager.setSpeakerphoneOn(enabled);
        }
        catch (Throwable throwable) {
            ServiceLocator.getFileStore().error("(AUDIO) Failed to set the speakerphone on", throwable);
        }
    }

    @Override
    public void onUpdate(long timerId) {
        this.tryRoute(null);
        synchronized (this.scoTimerId) {
            if (this.scoTimerId.getValue() != timerId) {
                return;
            }
            this.scoTimerId.setValue(0L);
        }
        if (!this.btActive) {
            this.updateAudioState(false);
        } else if (this.resumePending) {
            this.applyState(false, true);
            this.requestUpdate();
        } else {
            new AudioDeviceCheckTask(this, "Check audio device").execute();
        }
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            --this.recordCount;
            this.requestUpdate();
        }
    }

    @Override
    public int getState() {
        synchronized (this.devices) {
            return BufferPool.indexOf(SortableItem.getComparator(), this.devices, this.preferredDevice);
        }
    }

    /**
     * A null runnable is ignored. The first of onChanged (through releaseCallbacks) and the 1.5 s
     * timer to take the entry from the map runs it, so it runs once either way.
     */
    private void scheduleCallback(Map map, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (map) {
            // Runs the callback anyway if SCO does not report in time
            map.put(PowerManagerImpl.getInstance().schedule(1500L, 0L, timerId -> {
                Runnable pending;
                synchronized (map) {
                    pending = (Runnable) map.remove(Long.valueOf(timerId));
                }
                if (pending == null) {
                    return;
                }
                ServiceLocator.getFileStore().warn("(AUDIO) SCO timed out");
                pending.run();
            }, "sco timeout"), runnable);
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public int getCount() {
        if (!this.btActive) {
            return 0;
        }
        if (StringUtils.indexOfIgnoreCase((CharSequence) DeviceInfo.getManufacturer(), (CharSequence) "asus") >= 0
                && StringUtils.indexOfIgnoreCase((CharSequence) DeviceInfo.getModel(), (CharSequence) "P001") >= 0) {
            return 0;
        }
        int sdkVersion = this.sdkVersion;
        if (sdkVersion >= 24) {
            return 7;
        }
        if (sdkVersion >= 21) {
            return 7;
        }
        return 0;
    }

    @Override
    public void addListener(SortableItem item) {
        if (item != null && item.isSelected()) {
            boolean bl;
            synchronized (this.devices) {
                bl = BufferPool.add(SortableItem.getComparator(), this.devices, item);
                if (bl && StringUtils.compareNullSafe(this.wearableId, item.getPrimaryKey()) == 0) {
                    this.preferredDevice = item;
                }
            }
            if (bl) {
                this.updateAudioState(true);
            }
        }
    }

    @Override
    public void finishRebuild() {
        synchronized (this) {
            --this.startCount;
        }
    }

    @Override
    public String getTitle() {
        PlatformService platformService = this.platformService;
        if (platformService == null) {
            return null;
        }
        return platformService.getName();
    }

    @Override
    public void setFilter(AudioListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.locate(listener) >= 0) {
                return;
            }
            this.listeners.add(listener);
        }
    }

    @Override
    public void postRelease(Runnable runnable) {
        ServiceLocator.getUiRunner().schedule(() -> {
            if (this.deviceCount > 0) {
                --this.deviceCount;
                if (this.updateRouting(runnable)) {
                    return;
                }
            } else {
                ServiceLocator.getFileStore().warn("(AUDIO) Device underlock attempted");
            }
            Dispatcher.dispatch(runnable, null);
        }, this.preferFocus ? 0 : 3000);
    }

    @Override
    public void attachQueue(ItemList itemList) {
        if (itemList == null) {
            return;
        }
        boolean bl;
        synchronized (this.devices) {
            bl = false;
            for (int i2 = 0; i2 < itemList.size(); ++i2) {
                SortableItem item = (SortableItem) itemList.get(i2);
                if (item != null) {
                    bl |= BufferPool.remove(SortableItem.getComparator(), this.devices, item) != null;
                    if (this.preferredDevice != null && StringUtils.compareNullSafe(this.preferredDevice.getPrimaryKey(), item.getPrimaryKey()) == 0) {
                        this.preferredDevice = null;
                        bl = true;
                    }
                }
                ClientSession session = ServiceLocator.getNetwork();
                if (session != null) {
                    session.getAudioController().resetRoute();
                }
            }
        }
        if (bl) {
            this.updateAudioState(true);
        }
    }

    @Override
    public boolean isBusy() {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            return false;
        }
        try {
            return audioManager.isWiredHeadsetOn();
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    /** Whether the audio goes to a headset: an active Bluetooth one or a wired one (KeyPressFilter). */
    public boolean isHeadsetRouted() {
        return this.getSession() == Session.BLUETOOTH || this.isBusy();
    }

    @Override
    public AudioDeviceDescriptor[] getItems(boolean all) {
        AudioDeviceController controller = this.headsetSource;
        if (controller != null) {
            return controller.getDevices(all);
        }
        return new AudioDeviceDescriptor[0];
    }

    @Override
    public void onChanged(BluetoothAudioState state, BluetoothAudioState previous) {
        for (ConnectionListener monitor : this.monitors) {
            monitor.onChanged(state, previous);
        }
        if (previous == state) {
            return;
        }
        ServiceLocator.getFileStore().info("(AUDIO) SCO " + BluetoothAudioState.describe(state));
        this.getModeHandler().onStateChanged(state, previous);
        if (previous == BluetoothAudioState.UNKNOWN) {
            this.scoConnected = state != BluetoothAudioState.DISCONNECTED;
        }
        if (state != BluetoothAudioState.CONNECTING) {
            if (previous == BluetoothAudioState.CONNECTING) {
                this.releaseCallbacks(this.startCallbacks);
            }
            if (state == BluetoothAudioState.DISCONNECTED) {
                ClientSession session = ServiceLocator.getNetwork();
                // A recording over Bluetooth ends when SCO drops from CONNECTED.
                if (session != null && previous == BluetoothAudioState.CONNECTED && this.btActive && session.getAudioController().getCurrentRecorder() != null) {
                    ServiceLocator.getFileStore().info("Message end (bluetooth audio recording device disconnected)");
                    session.scheduleMessageEnd();
                }
                if (this.currentMode == AudioMode.ONDEMAND) {
                    if (this.scoStarting) {
                        this.scoStarting = false;
                    }
                } else if (!this.suspended && this.btActive && this.platformService != null) {
                    // Outside ONDEMAND, dropping SCO clears modeApplied so that the next tryRoute
                    // applies the mode again.
                    this.modeApplied = false;
                    ServiceLocator.getFileStore().warn("(AUDIO) SCO inactive");
                }
                this.releaseCallbacks(this.stopCallbacks);
            }
            this.scoPending = false;
        }
    }

    @Override
    public void removeQueue(ItemList itemList) {
        if (this.headsetSource == null) {
            return;
        }
        for (AudioDeviceDescriptor descriptor : this.getItems(false)) {
            if (itemList.locate(descriptor.getDeviceId()) < 0) {
                this.headsetSource.removeDevice(descriptor.getDeviceId());
            }
        }
        this.deviceListActive = false;
    }

    @Override
    public boolean containsTag(String string) {
        AudioDeviceController controller = this.headsetSource;
        return controller != null && controller.isDeviceAvailable(string);
    }

    @Override
    public void removeListener(SortableItem item) {
        if (item == null) {
            return;
        }
        boolean bl;
        synchronized (this.devices) {
            bl = BufferPool.remove(SortableItem.getComparator(), this.devices, item) != null;
            if (this.preferredDevice != null && StringUtils.compareNullSafe(this.preferredDevice.getPrimaryKey(), item.getPrimaryKey()) == 0) {
                this.preferredDevice = null;
                bl = true;
            }
        }
        if (bl) {
            this.updateAudioState(true);
        }
        ClientSession session = ServiceLocator.getNetwork();
        if (session != null) {
            session.getAudioController().resetRoute();
        }
    }

    @Override
    public void setIndex(int itemIndex) {
        synchronized (this.devices) {
            if (itemIndex < 0 || this.devices.size() <= itemIndex) {
                itemIndex = 0;
            }
            if (this.devices.size() > itemIndex) {
                this.setListener((SortableItem) this.devices.get(itemIndex));
            }
        }
    }

    @Override
    public void onStatus(boolean active, String deviceId) {
        for (ConnectionListener monitor : this.monitors) {
            monitor.onStatus(active, deviceId);
        }
        AudioDeviceController controller = this.headsetSource;
        if (controller != null) {
            controller.onDeviceChanged(active, deviceId);
        }
        if (!active && this.btActive) {
            ServiceLocator.getUiRunner().post(() -> {
                if (this.isReady()) {
                    return;
                }
                this.btActive = false;
                if (!this.isBusy()) {
                    this.speakerDefault = true;
                }
                this.applyState(this.speakerDefault, false);
            });
        }
        this.updateAudioState(false);
    }

    /**
     * AudioDeviceCheckTask: the SCO wait ended with bluetooth still chosen. With the bluetooth
     * audio service available the bluetooth route is applied again; otherwise bluetooth is
     * dropped as in onStatus, the speaker becoming the default unless a call is busy.
     */
    void onAudioDeviceChecked(boolean available) {
        if (!this.btActive) {
            return;
        }
        if (available) {
            this.applyState(this.speakerOn, true);
        } else {
            ServiceLocator.getFileStore().info("(AUDIO) Bluetooth audio device is gone");
            if (!this.isBusy()) {
                this.speakerDefault = true;
            }
            this.applyState(this.speakerDefault, false);
        }
        this.updateAudioState(false);
    }

    /** Listeners that are told the Bluetooth headset events this router gets. */
    private final List<ConnectionListener> monitors = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addMonitor(ConnectionListener monitor) {
        // null and duplicates are ignored. The copy-on-write list lets callbacks iterate while
        // monitors are added or removed.
        if (monitor != null && !this.monitors.contains(monitor)) {
            this.monitors.add(monitor);
        }
    }

    public void removeMonitor(ConnectionListener monitor) {
        this.monitors.remove(monitor);
    }

    /** Whether the speaker is the default route when no headset takes the audio. */
    boolean getSpeakerDefault() {
        return this.speakerDefault;
    }

    /** Applies the speaker default again, with or without bluetooth (BluetoothEventHandler). */
    void updateSpeakerDefault(boolean speaker, boolean bluetooth) {
        this.applyState(speaker, bluetooth);
    }

    void onHeadsetPlugged(boolean connected) {
        // Reapplies the current choices so that the speakerphone follows the plug state through
        // isBusy.
        ServiceLocator.getFileStore().info("(AUDIO) Headset headset connected: " + connected);
        this.applyState(this.speakerOn, this.btActive);
    }

    @Override
    public void post(Runnable runnable) {
        ServiceLocator.getUiRunner().post(() -> {
            ++this.deviceCount;
            boolean handled = this.tryRoute(runnable);
            boolean postponed = this.updateRouting(runnable);
            if (!handled && !postponed) {
                Dispatcher.dispatch(runnable, null);
            }
        });
    }

    @Override
    public void setEnabled(boolean bl) {
        boolean saveSettings;
        boolean headsetPrefChanged = this.headsetPref != bl;
        synchronized (this.devices) {
            this.preferredDevice = null;
            saveSettings = headsetPrefChanged | !Strings.isEmpty(this.wearableId);
            this.wearableId = null;
        }
        this.headsetPref = bl;
        if (saveSettings) {
            this.settings.getHeadsetPrefSetting().setValue(this.headsetPref);
            this.settings.getWearableSetting().setValue(null);
        }
        this.applyState(this.speakerDefault, bl);
    }

    @Override
    public Session getSession() {
        if (this.preferredDevice != null) {
            return Session.WEARABLE;
        }
        if (this.isReady() && this.btActive) {
            return Session.BLUETOOTH;
        }
        if (DeviceInfo.hasTelephony() && !this.speakerDefault) {
            return Session.EARPIECE;
        }
        return Session.SPEAKER;
    }

    @Override
    public boolean isActive() {
        return this.deviceListActive;
    }

    @Override
    public void setTitle(String title) {
        AudioDeviceController controller = this.headsetSource;
        if (controller == null) {
            return;
        }
        controller.removeDevice(title);
    }

    private void applyState(boolean speaker, boolean bluetooth) {
        // Central apply step. Outside ONDEMAND and calls it marks the mode pending and applies it.
        // Otherwise it only clears modeApplied and notifies. VOX is restarted either way so it
        // uses the new route.
        this.btActive = bluetooth;
        this.speakerOn = speaker;
        if (!this.suspended && this.currentMode != AudioMode.ONDEMAND) {
            this.modePending = true;
            this.resumePending = false;
            ServiceLocator.getFileStore().info("(AUDIO) Speaker " + (speaker ? "on" : "off") + ", bluetooth " + (bluetooth ? "on" : "off"));
            this.applyAudioMode(null);
        } else {
            this.modeApplied = false;
            this.updateAudioState(false);
        }
        ClientSession session = ServiceLocator.getNetwork();
        if (session != null) {
            session.stopVox();
            session.startVox();
        }
    }

    @Override
    public void setQueue(ItemList itemList) {
        if (itemList == null) {
            return;
        }
        synchronized (this.devices) {
            itemList.mergeFrom(this.devices);
        }
    }

    @Override
    public void setListener(SortableItem item) {
        boolean stateChanged;
        boolean saveWearable = true;
        String string = null;
        synchronized (this.devices) {
            if (item == null) {
                if (this.preferredDevice == null) {
                    stateChanged = false;
                } else {
                    this.preferredDevice = null;
                    stateChanged = true;
                }
            } else {
                SortableItem found = (SortableItem) BufferPool.find(SortableItem.getComparator(), this.devices, item);
                if (found != null) {
                    if (this.preferredDevice == found) {
                        stateChanged = false;
                    } else {
                        this.preferredDevice = found;
                        stateChanged = true;
                    }
                } else if (this.preferredDevice == null) {
                    stateChanged = false;
                } else {
                    this.preferredDevice = null;
                    stateChanged = true;
                }
            }
            if (StringUtils.compareNullSafe(this.wearableId, this.preferredDevice != null ? this.preferredDevice.getPrimaryKey() : null) == 0) {
                saveWearable = false;
            }
            if (this.preferredDevice != null) {
                string = this.preferredDevice.getPrimaryKey();
            }
            this.wearableId = string;
        }
        if (stateChanged) {
            this.updateAudioState(false);
            if (saveWearable) {
                this.settings.getWearableSetting().setValue(string);
            }
        }
    }

    @Override
    public String getLabel(int n2) {
        if (n2 != 0) {
            if (n2 != 6) {
                return "music";
            }
            return "bluetooth";
        }
        return "phone call";
    }

    // PlaybackController names for the focus and device holds: resume/flush take a focus hold as
    // restart does (close gives it back), cancelPost gives back the device hold taken by post.
    @Override
    public void resume() {
        this.restart();
    }

    @Override
    public void flush() {
        this.restart();
    }

    @Override
    public void cancelPost(Runnable runnable) {
        this.postRelease(runnable);
    }

    @Override
    public void setFilter(StatusLogger logger) {
        synchronized (this.listeners) {
            if (this.listeners.locate(logger) < 0) {
                this.listeners.add(logger);
            }
        }
    }

    @Override
    public void removeFilter(StatusLogger logger) {
        synchronized (this.listeners) {
            int n2 = this.listeners.locate(logger);
            if (n2 >= 0) {
                this.listeners.remove(n2);
            }
        }
    }

    // The routing choices as the service (Svc) names them.
    public void selectWearable(int index) {
        this.setIndex(index);
    }

    public void selectBluetooth(boolean enabled) {
        this.setEnabled(enabled);
    }

    public void selectSpeaker(boolean speaker) {
        this.setMuted(speaker);
    }

    public Session getMode() {
        return this.getSession();
    }

    public int getWearableIndex() {
        return this.getState();
    }

    public int getWearableCount() {
        return this.getPriority();
    }

    public boolean isBluetoothAvailable() {
        return this.isReady();
    }

    public boolean isChanging() {
        return this.isOpen();
    }

    /**
     * suspend and clearAll bracket a phone call.
     */
    public void pauseForCall() {
        this.suspend();
    }

    public void resumeAfterCall() {
        this.clearAll();
    }

    // ---- SppDeviceManager: the add-PTT-button screen's view of the SPP devices

    @Override
    public void startScan() {
        this.startDeviceScan();
    }

    @Override
    public void updateKnownDevices(List<String> addresses) {
        this.removeQueue(new ObjectList(addresses));
    }

    @Override
    public com.seldezo.core.bluetooth.DeviceInfo[] getDevices(boolean suggested) {
        AudioDeviceDescriptor[] items = this.getItems(suggested);
        com.seldezo.core.bluetooth.DeviceInfo[] devices = new com.seldezo.core.bluetooth.DeviceInfo[items.length];
        for (int i = 0; i < items.length; i++) {
            devices[i] = new com.seldezo.core.bluetooth.DeviceInfo(items[i].getName(), items[i].getAddress());
        }
        return devices;
    }

    protected PttTonePlayer createTonePlayer() {
        throw null;
    }
}
