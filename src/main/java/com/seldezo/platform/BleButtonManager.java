/*
 * Manages Bluetooth LE push-to-talk buttons: it loads a table of known button types from a JSON
 * asset, scans for matching devices, connects to them, and tracks their GATT connections, signal
 * strength and battery level, reporting discoveries and adapter state changes to listeners. Scans
 * come in two kinds, both driven by delayed messages on a main-looper handler. A full scan is
 * scheduled to stop after five minutes, and short fast scans repeat a bounded number of times.
 * Subclasses supply the platform scan start and stop calls. Configured buttons are connected
 * through connectKnownDevices and connectGatt, tracked in pendingGatts and connectedGatts, and
 * torn down by disconnectGatt. The last part adapts these operations to the BleDeviceManager
 * interface by wrapping each BleListener in a ValueSink.
 */
package com.seldezo.platform;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.collections.Counter;
import app.collections.ItemList;
import app.collections.Mapper;
import app.collections.ProgressCallback;
import app.collections.StringUtils;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ButtonManager;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ClientLifecycle;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.core.bluetooth.BleDeviceManager;
import com.seldezo.core.bluetooth.BleListener;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.ptt.BluetoothLePttButton;
import com.seldezo.platform.ptt.ToggleButton;
import com.seldezo.ui.ListUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each shared collection below is guarded by synchronizing on that collection itself, and work
 * that touches listeners or scan state is mostly posted to the main-thread handler, so new code
 * touching these fields should follow the same pattern.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleButtonManager
        implements PlatformAudioController, MessageDispatcher, ProgressCallback, BleDeviceManager {
    /**
     * Used for system services, assets, the package manager and receiver registration.
     */
    private final Context context;
    /**
     * Supplies the configured buttons, which decide what counts as a known device outside a full
     * scan.
     */
    final ButtonManager buttonSource;
    /**
     * Button-type descriptions from the JSON asset and from setDevices, inserted and replaced
     * through the name comparator and searched by name or name prefix.
     */
    final ItemList knownButtons;
    /**
     * Maps each BluetoothDevice to its live BluetoothGatt; putGatt keeps only the first gatt
     * stored per device.
     */
    final Map connectedGatts;
    /**
     * Maps a device address string, not a BluetoothDevice, to a gatt opened by
     * connectKnownDevices, so one auto-connect attempt is made per address until a fast scan stops
     * and the map is cleared.
     */
    final Map pendingGatts;
    /**
     * Devices already reported during a full scan; notifyScanned inserts into it, and a new full
     * scan re-reports every entry.
     */
    final ItemList scannedDevices;
    /**
     * Devices seen during a full scan whose insertion succeeded, so each advertisement is matched
     * against known buttons only on first sight.
     */
    final ItemList matchedDevices;
    /**
     * Latest signal strength per BluetoothDevice, stored as a Counter by putRssi.
     */
    final Map rssiValues;
    /**
     * Battery level per BluetoothDevice, read back by getBatteryLevel.
     */
    final Map batteryLevels;
    /**
     * Gatts on which disconnect() was requested, keyed by device.
     */
    final Map disconnectingGatts;
    /**
     * True while a full scan runs; checkGatt then treats every gatt as known.
     */
    boolean scanning;
    /**
     * True while a fast scan runs, which only connects configured buttons and reports nothing to
     * listeners.
     */
    private boolean fastScanning;
    final List listeners;
    final List readingListeners;
    private final BleGattCallback gattCallback;
    final BleGattOperationQueue gattOps;
    /**
     * Gate for connect commands and for keeping gatts in checkGatt; set only through setActive.
     */
    boolean active;
    /**
     * Id of the current periodic-read timer; onUpdate ignores callbacks carrying any other id.
     */
    private long scanTimerId;
    /**
     * Posts tasks and delayed scan messages to the main looper.
     */
    WeakMessageHandler handler;
    private BroadcastReceiver bluetoothReceiver;
    private boolean receiverRegistered;
    /**
     * Reflective createBond lookup cached across all instances; createBondMethodResolved makes the
     * lookup happen at most once even when it fails and leaves this null.
     */
    private static Method createBondMethod;
    private static boolean createBondMethodResolved;

    /**
     * Allocates all collections before starting the loader thread, so the thread and early callers
     * never see a null collection.
     */
    BleButtonManager(Context context, ButtonManager buttonSource) {
        this.knownButtons = new ObjectList();
        this.connectedGatts = new HashMap();
        this.pendingGatts = new HashMap();
        this.scannedDevices = new ObjectList();
        this.matchedDevices = new ObjectList();
        this.rssiValues = new HashMap();
        this.batteryLevels = new HashMap();
        this.disconnectingGatts = new HashMap();
        this.listeners = new ArrayList();
        this.readingListeners = new ArrayList();
        this.gattCallback = new BleGattCallback(this);
        this.gattOps = new BleGattOperationQueue();
        this.context = context;
        this.buttonSource = buttonSource;
        this.handler = new WeakMessageHandler(this, Looper.getMainLooper());
        this.bluetoothReceiver = new BluetoothStateReceiver(this);
        (new Thread(() -> {
            try {
                // Only the first file listed in the assets ble folder is read; an empty folder is
                // logged and leaves the list unchanged.
                String[] files = this.context.getAssets().list("ble");
                if (files != null && files.length != 0) {
                    JSONObject root = new JSONObject(ListUtils.readAssetText("ble/" + files[0]));
                    JSONArray jsonServices = root.getJSONArray("bluetoothle");
                    synchronized (this.knownButtons) {
                        for (int i = 0; i < jsonServices.length(); ++i) {
                            JSONObject jsonService = jsonServices.optJSONObject(i);
                            if (jsonService != null) {
                                String name = jsonService.getString("name");
                                String buttonService = jsonService.getString("buttonService");
                                String buttonCharacteristic = jsonService.getString("buttonCharacteristic");
                                int buttonMode = jsonService.getInt("buttonMode");
                                // Missing optional keys default to true, true and false for the
                                // three flags.
                                boolean preferSSP = jsonService.optBoolean("preferSPP", true);
                                boolean addButton = jsonService.optBoolean("automaticallyAddButton", true);
                                boolean createBond = jsonService.optBoolean("createBond", false);
                                BleServiceInfo serviceInfo = new BleServiceInfo(name, buttonService, buttonCharacteristic, buttonMode, preferSSP, addButton, createBond);
                                // An entry whose name already exists replaces the stored one in
                                // place; otherwise it is inserted, so a repeated name in the JSON
                                // keeps the last entry.
                                int indexByName = BufferPool.indexOf(BleServiceInfo.getNameComparator(), this.knownButtons, serviceInfo);
                                if (indexByName >= 0) {
                                    this.knownButtons.set(indexByName, serviceInfo);
                                } else {
                                    BufferPool.insert(BleServiceInfo.getNameComparator(), this.knownButtons, serviceInfo);
                                }
                            }
                        }
                    }

                    // Tells the button source to refresh once the table is filled, so matching can
                    // be redone with the loaded types.
                    buttonSource.refresh();
                } else {
                    AppGlobals.getFileStore().logError("(BLE) Failed to load known device list from JSON (empty folder)");
                }
            } catch (Throwable e) {
                // Any failure, including a missing required key in a single entry, ends the whole
                // load after the entries already stored; it is only logged.
                AppGlobals.getFileStore().logError("(BLE) Failed to load known device list from JSON " + e);
            }

        })).start();
    }

    /**
     * Called when a fast scan stops, which allows connectKnownDevices to open new pending gatts on
     * the next attempt.
     */
    private void clearPendingGatts() {
        synchronized(this.pendingGatts) {
            this.pendingGatts.clear();
        }
    }

    /**
     * Re-reports devices found by earlier full scans; skipCreating is true, so they are neither
     * checked nor inserted again.
     */
    private void reconnectScannedDevices() {
        synchronized(this.scannedDevices) {
            for(int i = 0; i < this.scannedDevices.size(); ++i) {
                BluetoothDevice device = (BluetoothDevice) this.scannedDevices.get(i);
                this.notifyScanned(device, true);
            }
        }

    }

    /**
     * Despite the name, this only refreshes RSSI and queues a battery read for each gatt in
     * connectedGatts; refreshRssi skips gatts whose device is not reported connected.
     */
    private void reconnectAll() {
        synchronized(this.connectedGatts) {
            for (Object object : connectedGatts.values()) {
                BluetoothGatt gatt = (BluetoothGatt) object;
                refreshRssi(gatt);
            }
        }
    }

    /**
     * Stops the periodic-read timer by its stored id.
     */
    private void stopScanTimer() {
        PowerManagerImpl.getInstance().stopTimer(this.scanTimerId);
    }

    /**
     * Reads a Boolean config value; when true, services of the isSeldezoService() kind are left
     * out by setStateListener and connectDevice.
     */
    final boolean isHoldToTalkPreferred() {
        return (Boolean)AppGlobals.getConfig().ainaPttSpp().getValue();
    }

    /**
     * Timer callback, possibly on another thread; the work is posted to the main thread and runs
     * only for the current timer id, so a timer replaced by startScanTimer has no effect.
     */
    @Override
    public void onUpdate(long id) {
        this.handler.post(() -> {
            if (this.scanTimerId == id) {
                // Refreshes readings and then starts a fresh 5-second timer, so reads repeat about
                // every five seconds until stopScanTimer changes or stops the cycle.
                this.reconnectAll();
                this.startScanTimer();
            }
        });
    }

    /**
     * Stops any previous timer first so only one periodic timer is alive at a time.
     */
    private void startScanTimer() {
        this.stopScanTimer();
        this.scanTimerId = PowerManagerImpl.getInstance().startTimer(5000L, 0L, this, "btle extras updates");
    }

    protected abstract void startLeScan();

    protected abstract void stopLeScan();

    /**
     * Returns null when the system has no BluetoothManager.
     */
    protected BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = this.getBluetoothManager();
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    protected BluetoothManager getBluetoothManager() {
        return (BluetoothManager)this.context.getSystemService("bluetooth");
    }

    /**
     * Reports false when there is no adapter or when the adapter query throws.
     */
    @Override
    public boolean isEnabled() {
        BluetoothAdapter adapter = this.getBluetoothAdapter();
        if (adapter == null) {
            return false;
        } else {
            try {
                return adapter.isEnabled();
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Stopping is posted to the main thread, like all scan-state changes.
     */
    @Override
    public void stopDiscovery() {
        this.handler.post(new StopScanTask(this, false));
    }

    /**
     * A device counts as connected only if this manager holds a gatt for it and the system reports
     * its GATT state as connected; both checks must agree. Before KitKat the result is always
     * false.
     */
    @Override
    public boolean isDeviceConnected(String address) {
        if (Strings.isEmpty(address)) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        } else {
            BluetoothManager manager = this.getBluetoothManager();
            if (manager == null) {
                return false;
            } else {
                BluetoothAdapter adapter = this.getBluetoothAdapter();
                if (adapter == null) {
                    return false;
                } else {
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device == null) {
                        return false;
                    } else {
                        boolean containsKey;
                        synchronized(this.connectedGatts) {
                            containsKey = this.connectedGatts.containsKey(device);
                        }
                        return containsKey && manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
                    }
                }
            }
        }
    }

    /**
     * Posted to the main thread rather than run inline, so callers on any thread do not race the
     * scan flags.
     */
    @Override
    public void reset() {
        this.handler.post(new StartScanTask(this, false));
    }

    /**
     * Acts only on API levels up to JELLY_BEAN_MR2, where createBond is looked up by reflection;
     * on newer levels the call does nothing. Lookup and invocation failures are swallowed.
     */
    public static void createBond(BluetoothDevice device) {
        if (device != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!createBondMethodResolved) {
                    try {
                        createBondMethod = device.getClass().getMethod("createBond");
                    } catch (Throwable e) {
                    }

                    createBondMethodResolved = true;
                }

                if (createBondMethod != null) {
                    AppGlobals.getFileStore().logInfo(AppLog.builder("(BLE) Creating a bond with ").append(device.getName()).toString());

                    try {
                        createBondMethod.invoke(device);
                    } catch (Throwable e) {
                    }

                }
            }
        }
    }

    /**
     * Resets all per-session state and disconnects every tracked gatt.
     */
    @Override
    public void startDiscovery() {
        synchronized(this.connectedGatts) {
            Iterator iterator = this.connectedGatts.keySet().iterator();

            while (iterator.hasNext()) {
                BluetoothDevice connectedDevice = (BluetoothDevice) iterator.next();
                // Passing requested=false keeps disconnectGatt from removing the entry while this
                // loop iterates the key set, which would otherwise fail; the map is cleared after
                // the loop instead.
                this.disconnectGatt(connectedDevice, false, false);
            }

            this.connectedGatts.clear();
        }

        // Queued GATT reads are dropped along with the connections they belonged to.
        this.gattOps.clear();
        synchronized(this.disconnectingGatts) {
            this.disconnectingGatts.clear();
        }

        synchronized(this.scannedDevices) {
            this.scannedDevices.reset();
        }

        synchronized(this.matchedDevices) {
            this.matchedDevices.reset();
        }

        synchronized(this.rssiValues) {
            this.rssiValues.clear();
        }

        synchronized(this.batteryLevels) {
            this.batteryLevels.clear();
        }

    }

    /**
     * Despite the name, this reports whether the device has Bluetooth LE hardware (API 18 and up),
     * not whether a scan is running.
     */
    @Override
    public boolean isScanning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            return ListUtils.hasSystemFeature("android.hardware.bluetooth_le");
        }
    }

    /**
     * Returns the last stored RSSI for the address, or null when there is no adapter or nothing
     * has been stored.
     */
    @Override
    public Counter getRssi(String address) {
        BluetoothAdapter adapter = this.getBluetoothAdapter();
        if (adapter == null) {
            return null;
        } else {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                return null;
            } else {
                synchronized(this.rssiValues) {
                    return (Counter)this.rssiValues.get(device);
                }
            }
        }
    }

    /**
     * Hands each bonded device that is a known BLE PTT button (by name) to add, as a
     * BluetoothLePttButton with its address as id. Nothing is added without an adapter.
     */
    public void addPairedButtons(kotlin.jvm.functions.Function1<? super PttButton, kotlin.Unit> add) {
        BluetoothAdapter adapter = this.getBluetoothAdapter();
        if (adapter == null) {
            return;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (Throwable e) {
            AppGlobals.getFileStore().logError("(BLE) Can't list paired devices", e);
            return;
        }
        if (bonded == null) {
            return;
        }
        for (BluetoothDevice device : bonded) {
            String name;
            try {
                name = device.getName();
            } catch (Throwable e) {
                continue;
            }
            if (findKnownButton(name) == null) {
                continue;
            }
            // Every paired button is created as hold-to-talk here, unlike setStateListener, which
            // derives the mode from the matched service type.
            add.invoke(new com.seldezo.platform.ptt.BluetoothLePttButton(device.getAddress(), name, com.seldezo.client.core.ButtonMode.HOLD_TO_TALK, true));
        }
    }

    /**
     * Matching uses the prefix comparator, so a device name is looked up by prefix against the
     * known types. An empty or null name returns null.
     */
    public BleServiceInfo findKnownButton(String name) {
        if (Strings.isEmpty(name)) {
            return null;
        } else {
            synchronized(this.knownButtons) {
                return (BleServiceInfo) BufferPool.find(BleServiceInfo.getPrefixComparator(), this.knownButtons, name);
            }
        }
    }

    /**
     * Picks LollipopBleScanner when either coarse or fine location permission is held, and
     * BleScanner otherwise.
     */
    public static PlatformAudioController createScanner(ButtonManager buttonSource) {
        Context context = AppGlobals.getAppContext();
        return (PermissionHelper.hasCoarseLocation() || PermissionHelper.hasFineLocation()) ? new LollipopBleScanner(context, buttonSource) : new BleScanner(context, buttonSource);
    }

    @TargetApi(Build.VERSION_CODES.M)
    final BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect) {
        BluetoothGatt gatt = null;
        // BluetoothDevice.TRANSPORT_LE is available from API 23. Passing it forces an
        // LE link on dual-mode devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(this.context, autoConnect, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(this.context, autoConnect, this.gattCallback);
        }

        // A null gatt is only logged; callers must handle null themselves.
        if (gatt == null) {
            AppGlobals.getFileStore().logError(AppLog.builder("(BLE) Connecting gatt was null with MAC Address = ").append(device.getAddress()).append("; name = ").append(device.getName()).toString());
        }

        // When the gatt exposes the service checked by hasSpecialService, the locator's cache
        // lifecycle is stopped, if one exists.
        if (this.hasSpecialService(gatt)) {
            ClientLifecycle cache = ServiceLocator.getCache();
            if (cache != null) {
                cache.stop();
            }
        }

        return gatt;
    }

    boolean hasAuxiliaryService(BluetoothGatt gatt) {
        // The UUID is normalized before lookup; if normalizing yields null, the service is treated
        // as absent.
        String serviceUuid = BleAdvertisementParser.normalizeUuid("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
        return serviceUuid != null && BleAdvertisementParser.findService(gatt, serviceUuid) != null;
    }

    boolean hasSpecialService(BluetoothGatt gatt) {
        String seldezoServiceUuid = BleAdvertisementParser.normalizeUuid("95665A00-8704-11E5-960C-0002A5D5C51B");
        if (seldezoServiceUuid == null) {
            return false;
        } else {
            return BleAdvertisementParser.findService(gatt, seldezoServiceUuid) != null;
        }
    }

    /**
     * Reads only when the device is both tracked and reported connected. The RSSI read goes
     * straight to the gatt, while the battery read goes through gattOps, which disconnectGatt can
     * cancel by address.
     */
    void refreshRssi(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        if (!this.isDeviceConnected(gatt.getDevice().getAddress())) {
            return;
        }
        gatt.readRemoteRssi();
        // Battery service and battery level characteristic
        this.gattOps.read(gatt, "0000180F-0000-1000-8000-00805F9B34FB", "00002A19-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    /**
     * Same insert-or-replace rule as the asset loader; entries with an empty name are skipped. The
     * lock is taken per entry, so other threads may see a partly applied array.
     */
    @Override
    public void setDevices(BleServiceInfo[] devices) {
        for (BleServiceInfo serviceInfo : devices) {
            if (!Strings.isEmpty(serviceInfo.getName())) {
                synchronized (this.knownButtons) {
                    int indexByName = BufferPool.indexOf(BleServiceInfo.getNameComparator(), this.knownButtons, serviceInfo);
                    if (indexByName >= 0) {
                        this.knownButtons.set(indexByName, serviceInfo);
                    } else {
                        BufferPool.insert(BleServiceInfo.getNameComparator(), this.knownButtons, serviceInfo);
                    }
                }
            }
        }
    }

    /**
     * When the manager is active and Bluetooth is on, this starts auto-connects for every
     * configured button that is not connected. It posts a fast scan only if at least one such
     * button exists.
     */
    @Override
    public void release() {
        if (active && isEnabled() && connectKnownDevices((String) null, true)) {
            handler.post(new StartScanTask(this, true));
        }
    }

    /**
     * Keeps the gatt only while scanning or when it belongs to a configured button and
     * the manager is active; otherwise disconnects or closes it.
     */
    boolean checkGatt(BluetoothGatt gatt) {
        // While a full scan runs, every gatt counts as known. Otherwise the device's address must
        // equal that of a configured BLE button.
        boolean known = this.scanning;
        if (!known) {
            List buttons = this.buttonSource.getBluetoothLeButtons();
            if (buttons != null) {
                for (int i = 0; i < buttons.size(); i++) {
                    if (((BluetoothLePttButton) buttons.get(i)).getId().equals(gatt.getDevice().getAddress())) {
                        known = true;
                        break;
                    }
                }
            }
        }
        // Inactivity fails the check even during a full scan, so every gatt is dropped while
        // inactive.
        if (known && this.active) {
            return true;
        }
        AppGlobals.getFileStore().logInfo(AppLog.builder("(BLE) Check gatt failed for device with MAC Address = ").append(gatt.getDevice().getAddress()).append("; name = ").append(gatt.getDevice().getName()).toString());
        // A false result means the device has no tracked gatt, so this gatt is closed directly
        // instead.
        if (!this.disconnectGatt(gatt.getDevice(), true, false)) {
            this.closeGatt(gatt);
        }
        return false;
    }

    @Override
    public void setActive(boolean enabled) {
        this.active = enabled;
    }

    @Override
    public boolean isFullScanRunning() {
        return this.scanning;
    }

    /**
     * Builds buttons for already connected or bonded LE devices of a known type and hands each to
     * buttonFactory. Nothing happens during a full scan or without a manager and adapter.
     */
    @Override
    public void setStateListener(@NonNull Mapper buttonFactory) {
        if (this.scanning) {
            AppGlobals.getFileStore().logInfo("(BLE) Not creating PTT buttons for known paired devices (scanning is already in progress)");
        } else {
            BluetoothManager manager = this.getBluetoothManager();
            if (manager == null) {
                return;
            }

            BluetoothAdapter adapter = this.getBluetoothAdapter();
            if (adapter == null) {
                return;
            }

            List activeGatts = null;

            // Query failures leave the lists null; the code below tolerates either or both being
            // null.
            try {
                activeGatts = manager.getConnectedDevices(BluetoothProfile.GATT);
            } catch (Throwable e) {
            }

            Set bondedDevices = null;

            try {
                bondedDevices = adapter.getBondedDevices();
            } catch (Throwable e) {
            }

            // Without a connected list, a new list sized for the bonded devices is created so the
            // bonded devices can still be added.
            if (activeGatts == null) {
                activeGatts = new ArrayList(bondedDevices != null ? bondedDevices.size() : 0);
            }

            if (bondedDevices != null) {
                activeGatts.addAll(bondedDevices);
            }

            Iterator iterator = activeGatts.iterator();

            while (iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                if (device == null) {
                    continue;
                }

                int type = 0;
                String deviceName = null;

                try {
                    // A device whose type or name cannot be read is skipped.
                    type = device.getType();
                    deviceName = device.getName();
                } catch (Throwable e) {
                    continue;
                }

                // Only LE devices (type 2) are handled here
                if (!Strings.isEmpty(deviceName) && type == 2) {
                    boolean handledByOtherApp = false;
                    // Two specific device names are skipped when a certain other app package is
                    // installed; getApplicationInfo throws when the package is absent, and that
                    // throw is caught and leaves the flag false.
                    if (StringUtils.compareNullSafe(deviceName, "CODAClick") == 0 || StringUtils.compareNullSafe(deviceName, "CODAWheel") == 0) {
                        try {
                            if (this.context.getPackageManager().getApplicationInfo("kr.co.enus.android.button", 0) != null) {
                                handledByOtherApp = true;
                            }
                        } catch (Throwable e) {
                        }
                    }

                    if (!handledByOtherApp) {
                        BleServiceInfo serviceInfo = null;
                        synchronized (this.knownButtons) {
                            serviceInfo = (BleServiceInfo) BufferPool.find(BleServiceInfo.getPrefixComparator(), this.knownButtons, deviceName);
                        }

                        // Services of the isSeldezoService() kind are skipped when hold-to-talk is
                        // preferred.
                        if (serviceInfo != null && serviceInfo.isWritable() && (!serviceInfo.isSeldezoService() || !this.isHoldToTalkPreferred())) {
                            // The mode falls back to hold-to-talk for any type other than Toggle
                            // or Special.
                            ButtonMode mode = ButtonMode.HOLD_TO_TALK;
                            if (serviceInfo.getType() == BleButtonType.Toggle) {
                                mode = ButtonMode.TOGGLE;
                            } else if (serviceInfo.getType() == BleButtonType.Special) {
                                mode = ButtonMode.SPECIAL;
                            }

                            String address = device.getAddress();
                            Object button = serviceInfo.isSeldezoService() ? new ToggleButton(address, serviceInfo.getName(), mode, true) : new BluetoothLePttButton(address, serviceInfo.getName(), mode, true);
                            // buttonFactory decides whether the button is accepted; it must return
                            // a Boolean, because the result is unboxed here.
                            if ((Boolean) buttonFactory.apply(button)) {
                                // Bonding is attempted only for encrypted types that are not
                                // already bonded, and createBond itself acts only on old API
                                // levels.
                                if (bondedDevices != null && !bondedDevices.contains(device) && serviceInfo.isEncrypted()) {
                                    createBond(device);
                                }

                                this.connectKnownDevices(address, true);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Ignores empty addresses and a missing adapter; the gatt leaves connectedGatts and
     * disconnect() is called.
     */
    @Override
    public void disconnectDevice(String address) {
        if (!Strings.isEmpty(address)) {
            BluetoothAdapter adapter = this.getBluetoothAdapter();
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                if (device != null) {
                    this.disconnectGatt(device, true, false);
                }
            }
        }
    }

    /**
     * Logs and closes the gatt, swallowing any exception; nothing is removed from the maps here.
     */
    void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            AppGlobals.getFileStore().logInfo(AppLog.builder("(BLE) Closing gatt with MAC Address = ").append(device.getAddress()).append("; name = ").append(device.getName()).toString());

            try {
                gatt.close();
            } catch (Throwable e) {
            }

        }
    }

    /**
     * The first listener registers the adapter-state receiver; removeConnectionListener
     * unregisters it when the last listener leaves. receiverRegistered prevents a second
     * registration.
     */
    @Override
    public void addConnectionListener(ValueSink listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
            if (this.listeners.size() == 1 && !this.receiverRegistered && this.bluetoothReceiver != null) {
                IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                this.context.registerReceiver(this.bluetoothReceiver, filter);
                this.receiverRegistered = true;
            }

        }
    }

    /**
     * Returns the stored battery level for the address, or null when there is no adapter or no
     * value has been stored.
     */
    @Override
    public Counter getBatteryLevel(String address) {
        BluetoothAdapter adapter = this.getBluetoothAdapter();
        if (adapter == null) {
            return null;
        } else {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                return null;
            } else {
                synchronized(this.batteryLevels) {
                    return (Counter)this.batteryLevels.get(device);
                }
            }
        }
    }

    /**
     * Matching falls through three stages: exact device name, then name prefix, then for each
     * known type a search of the gatt's services and characteristics. The last stage only works
     * once services have been discovered on the gatt.
     */
    BleServiceInfo findButtonFor(BluetoothGatt gatt) {
        BleServiceInfo serviceInfo = null;
        synchronized (this.knownButtons) {
            if (!Strings.isEmpty(gatt.getDevice().getName())) {
                serviceInfo = (BleServiceInfo)BufferPool.find(BleServiceInfo.getNameComparator(), this.knownButtons, gatt.getDevice().getName());
            }

            if (serviceInfo == null) {
                if (!Strings.isEmpty(gatt.getDevice().getName())) {
                    serviceInfo = (BleServiceInfo)BufferPool.find(BleServiceInfo.getPrefixComparator(), this.knownButtons, gatt.getDevice().getName());
                }

                if (serviceInfo == null) {
                    for(int i = 0; i < this.knownButtons.size(); ++i) {
                        BleServiceInfo sitem = (BleServiceInfo) this.knownButtons.get(i);
                        BluetoothGattService knownService = BleAdvertisementParser.findKnownService(gatt, sitem);
                        if (knownService != null) {
                            BluetoothGattCharacteristic characteristic = BleAdvertisementParser.findCharacteristic(knownService, sitem.getCharacteristicUuid());
                            // The found characteristic must also satisfy the type's own service
                            // and characteristic checks before the type is chosen.
                            if (characteristic != null && sitem.hasService(gatt.getServices()) && sitem.matchesCharacteristic(characteristic.getUuid().toString())) {
                                serviceInfo = sitem;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (serviceInfo == null) {
            AppGlobals.getFileStore().logError(AppLog.builder("(BLE) Failed to find matching device; MAC Address = ").append(gatt.getDevice().getAddress()).append("; name = ").append(gatt.getDevice().getName()).toString());
        }

        return serviceInfo;
    }

    /**
     * Removing the last reading listener stops the periodic reads; removing an unregistered
     * listener changes nothing.
     */
    @Override
    public void removeReadingListener(StringCallback listener) {
        synchronized(this.readingListeners) {
            if (this.readingListeners.remove(listener) && this.readingListeners.size() == 0) {
                this.stopScanTimer();
            }

        }
    }

    /**
     * Returns true at once when any configured button already has this address or this name, both
     * compared ignoring case.
     */
    @Override
    public boolean connectDevice(String name, String address) {
        List buttons = buttonSource.getButtons();
        if (buttons != null) {
            for (PttButton button : (List<PttButton>) buttons) {
                if (button.getId().equalsIgnoreCase(address) || button.getName().equalsIgnoreCase(name)) {
                    AppGlobals.getFileStore().logInfo("(BLE) Found existing button match for MAC address = " + address + "; name = " + name);
                    return true;
                }
            }
        }

        // Names starting with either of two prefixes are matched against known types by prefix;
        // all other names need an exact name match.
        boolean matchByPrefix = StringUtils.startsWithIgnoreCase(name, "APTT") || StringUtils.startsWithIgnoreCase(name, "BRPTT");
        BleServiceInfo serviceInfo;
        synchronized (this.knownButtons) {
            serviceInfo = (BleServiceInfo) BufferPool.find(matchByPrefix ? BleServiceInfo.getPrefixComparator() : BleServiceInfo.getNameComparator(), this.knownButtons, name);
        }
        if (serviceInfo == null) {
            return false;
        }

        // Example: a known type that is not readable and not of the Seldezo kind yields true; a
        // readable type always yields false here.
        if (!serviceInfo.isReadable() && (!serviceInfo.isSeldezoService() || !this.isHoldToTalkPreferred())) {
            AppGlobals.getFileStore().logInfo("(BLE) Found device match for MAC address = " + address + "; name = " + name);
            return true;
        }

        return false;
    }

    /**
     * The counter is carried in each delayed message as arg1. Starting from 0, a fast scan posts
     * message 2 with 1; after it ends the retry restarts with 1 and posts message 2 with 2, and no
     * further retry follows. That gives at most two fast scans per cycle.
     */
    void startScan(boolean fast, int counter) {
        // Captured before the flags change, so the platform scan is started only when neither kind
        // was running; starting the other kind while one runs only sets its flag and timeout.
        boolean isScanning = this.scanning || this.fastScanning;
        if (fast) {
            if (!this.fastScanning) {
                this.fastScanning = true;
                this.handler.removeMessages(2);
                // The counter passed on is counter + 1, and receiveMessage uses it to limit fast
                // retries.
                this.handler.sendMessageDelayed(this.handler.obtainMessage(2, counter + 1, 0), 10000L);
            }
        } else if (!this.scanning) {
            this.scanning = true;
            this.handler.removeMessages(1);
            // A full scan is scheduled to end after 300000 ms, five minutes.
            this.handler.sendMessageDelayed(this.handler.obtainMessage(1, counter + 1, 0), 300000L);
        }

        if (!isScanning) {
            AppGlobals.getFileStore().logInfo("(BLE) Started scanning");
            if (!fast) {
                // Only a full scan re-reports devices found earlier.
                this.reconnectScannedDevices();
            }

            this.startLeScan();
        }
    }

    /**
     * Clearing one kind leaves the platform scan running while the other kind is still active;
     * stopLeScan runs only when the last active kind ends.
     */
    void stopScan(boolean fast) {
        boolean isScanning = this.scanning || this.fastScanning;
        if (fast) {
            if (this.fastScanning) {
                this.fastScanning = false;
                this.handler.removeMessages(2);
                // Ending a fast scan forgets pending auto-connect gatts, so the next connect pass
                // may open new ones for the same addresses.
                this.clearPendingGatts();
            }
        } else if (this.scanning) {
            this.scanning = false;
            this.handler.removeMessages(1);
        }

        if (isScanning && !this.scanning && !this.fastScanning) {
            AppGlobals.getFileStore().logInfo("(BLE) Stopped scanning");
            this.stopLeScan();
        }

    }

    @Override
    public void receiveMessage(Message message) {
        switch (message.what) {
            case 1:
                this.stopScan(false);
                break;
            case 2:
                this.stopScan(true);
                int counter = message.arg1;
                // arg1 still holds counter + 1 from startScan; values below 2 schedule a retry
                // 5000 ms later with that value.
                if (counter < 2) {
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(3, counter, 0), 5000L);
                }
                break;
            case 3:
                // The retry runs only if some configured button is not connected; connect=false
                // means nothing is opened at this point.
                if (this.connectKnownDevices((String) null, false)) {
                    this.startScan(true, message.arg1);
                }
        }

    }

    /**
     * During a fast scan only, each sighting just tries to auto-connect that address if it belongs
     * to a configured button. During a full scan the device is filtered and then matched against
     * known types.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, List uuids) {
        if (!this.scanning && this.fastScanning) {
            this.connectKnownDevices(device.getAddress(), true);
        } else if (this.scanning) {
            synchronized (this.connectedGatts) {
                if (this.connectedGatts.get(device) != null) {
                    return;
                }

                if (Strings.isEmpty(device.getAddress())) {
                    return;
                }
            }

            synchronized(this.scannedDevices) {
                // Devices already reported in this or an earlier full scan are ignored.
                int index = BufferPool.indexOf(BleAdvertisementParser.getDeviceComparator(), this.scannedDevices, device);
                if (index >= 0) {
                    return;
                }
            }

            boolean canAdd;
            synchronized(this.matchedDevices) {
                // Matching runs only when this insert succeeds, so a device that did not match on
                // first sight is not matched again until startDiscovery resets matchedDevices.
                canAdd = BufferPool.insert(BleAdvertisementParser.getDeviceComparator(), this.matchedDevices, device);
            }

            if (canAdd) {
                // Advertised service UUIDs are tried first, then the device name by prefix.
                boolean foundMatch = this.findMatchingButton(uuids) != null;
                if (!foundMatch) {
                    BleServiceInfo testService = this.findKnownButton(device.getName());
                    if (testService != null) {
                        foundMatch = true;
                    }
                }

                if (foundMatch) {
                    this.putRssi(device, rssi);
                    this.notifyScanned(device, false);
                }
            }
        }
    }

    /**
     * With skipCreating false, the device is checked and added to scannedDevices first; with true,
     * it is only reported. Listeners are always called on the main thread.
     */
    void notifyScanned(BluetoothDevice device, boolean skipCreating) {
        BluetoothGatt gatt;
        if (!skipCreating) {
            synchronized (this.connectedGatts) {
                gatt = (BluetoothGatt) this.connectedGatts.get(device);
            }

            if (gatt != null) {
                AppGlobals.getFileStore().logInfo("(BLE) Ignored scanned device; already connected");
                return;
            }

            if (Strings.isEmpty(device.getAddress())) {
                AppGlobals.getFileStore().logInfo("(BLE) Ignored scanned device; null address");
                return;
            }

            synchronized (this.scannedDevices) {
                // A failed insert is only logged; the listeners are still notified below.
                if (!BufferPool.insert(BleAdvertisementParser.getDeviceComparator(), this.scannedDevices, device)) {
                    AppGlobals.getFileStore().logInfo("(BLE) Ignored scanned device; found match");
                }
            }
        }

        AppGlobals.getFileStore().logInfo(AppLog.builder("(BLE) Scanned device with MAC Address = ").append(device.getAddress()).append("; name = ").append(device.getName()).toString());
        this.handler.post(() -> {
            synchronized (this.listeners) {
                Iterator iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    ValueSink listener = (ValueSink) iterator.next();
                    listener.onDeviceDiscovered(device.getAddress(), device.getName());
                }

            }
        });
    }

    /**
     * Connects only while active and when the system reports the device neither connected nor
     * connecting; the connect itself is posted as a ConnectTask.
     */
    @Override
    public void setActiveDevice(String address) {
        if (!Strings.isEmpty(address)) {
            BluetoothAdapter adapter = this.getBluetoothAdapter();
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                if (device != null) {
                    if (!this.active) {
                        AppGlobals.getFileStore().logInfo("(BLE) Ignored connect command, not active");
                    } else if (this.isDeviceConnected(device.getAddress())) {
                        AppGlobals.getFileStore().logInfo("(BLE) Ignored connect command; already connected");
                    } else if (this.isDeviceConnecting(device.getAddress())) {
                        AppGlobals.getFileStore().logInfo("(BLE) Ignored connect command; already connecting");
                    } else {
                        AppGlobals.getFileStore().logInfo(AppLog.builder("(BLE) Connecting to device with MAC Address = ").append(device.getAddress()).append("; name = ").append(device.getName()).toString());
                        this.handler.post(new ConnectTask(this, device));
                    }
                }
            }
        }
    }

    /**
     * Reflects only the system's GATT state for the device; unlike isDeviceConnected, it does not
     * require a gatt tracked by this manager. Before KitKat the result is always false.
     */
    @Override
    public boolean isDeviceConnecting(String address) {
        if (Strings.isEmpty(address)) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        } else {
            BluetoothManager manager = this.getBluetoothManager();
            if (manager == null) {
                return false;
            } else {
                BluetoothAdapter adapter = this.getBluetoothAdapter();
                if (adapter == null) {
                    return false;
                } else {
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device == null) {
                        return false;
                    } else {
                        int state = manager.getConnectionState(device, BluetoothProfile.GATT);
                        return state == BluetoothProfile.STATE_CONNECTING;
                    }
                }
            }
        }
    }

    /**
     * When `requested` is true, the gatt leaves connectedGatts. When reconnectWhenAvailable is true, disconnect()
     * is skipped and the gatt is not recorded in disconnectingGatts. Queued operations for the
     * address are always cancelled. The method returns false when the device has no gatt in the
     * map, and checkGatt then closes the gatt itself.
     */
    boolean disconnectGatt(BluetoothDevice gattDevice, boolean requested, boolean reconnectWhenAvailable) {
        if (gattDevice == null) {
            return false;
        } else {
            BluetoothGatt gatt = null;
            // Both a missing key and a null stored value return false without cancelling queued
            // operations.
            synchronized (this.connectedGatts) {
                if (!this.connectedGatts.containsKey(gattDevice)) {
                    return false;
                }

                gatt = (BluetoothGatt) this.connectedGatts.get(gattDevice);
                if (gatt == null) {
                    return false;
                }

                AppGlobals.getFileStore().logInfo("(BLE) Disconnecting from device with MAC Address = " + gattDevice.getAddress() + "; name = " + gattDevice.getName() + "; removeFromGattMap = " + requested + "; reconnectWhenAvailable = " + reconnectWhenAvailable);
                if (requested) {
                    this.connectedGatts.remove(gattDevice);
                }
            }

            if (!reconnectWhenAvailable) {
                synchronized(this.disconnectingGatts) {
                    this.disconnectingGatts.put(gattDevice, gatt);
                }

                gatt.disconnect();
            }

            // Runs outside the map lock, and after disconnect() when one is made.
            this.gattOps.cancel(gattDevice.getAddress());
            return true;
        }
    }

    /**
     * With a null address every configured button is considered, otherwise only the one whose
     * address matches ignoring case. The result is true if at least one considered button is not
     * connected, whether or not a connection was opened.
     */
    private boolean connectKnownDevices(String pairedDevice, boolean connect) {
        List buttons = buttonSource.getBluetoothLeButtons();
        if (buttons == null) {
            return false;
        } else {
            boolean knownPairedDevice = false;

            for (int i = 0; i < buttons.size(); ++i) {
                BluetoothLePttButton button = (BluetoothLePttButton) buttons.get(i);
                String deviceMac = button.getId();
                // Example: with two configured buttons, one connected and one not, a null address
                // returns true and opens a gatt only for the unconnected one.
                if ((pairedDevice == null || pairedDevice.compareToIgnoreCase(deviceMac) == 0) && !this.isDeviceConnected(deviceMac)) {
                    if (connect) {
                        synchronized (this.pendingGatts) {
                            // An address with a pending gatt is not connected again until
                            // clearPendingGatts runs.
                            if (!this.pendingGatts.containsKey(deviceMac)) {
                                BluetoothDevice knownDevice = null;
                                if (!Strings.isEmpty(deviceMac)) {
                                    BluetoothAdapter adapter = this.getBluetoothAdapter();
                                    if (adapter != null) {
                                        knownDevice = adapter.getRemoteDevice(deviceMac);
                                    }
                                }

                                BluetoothGatt pendingGatt = this.connectGatt(knownDevice, true);
                                if (pendingGatt != null) {
                                    // Only non-null gatts are recorded, so a failed connect is
                                    // retried on the next pass.
                                    this.pendingGatts.put(deviceMac, pendingGatt);
                                }
                            }
                        }
                    }

                    knownPairedDevice = true;
                }
            }

            return knownPairedDevice;
        }
    }

    /**
     * Disconnects and forgets every tracked gatt whose address is not located in the given list.
     */
    @Override
    public void setDeviceListener(ItemList list) {
        synchronized(this.connectedGatts) {
            ItemList toDisconnect = new ObjectList();
            Iterator iterator = this.connectedGatts.keySet().iterator();

            while (iterator.hasNext()) {
                BluetoothDevice key = (BluetoothDevice) iterator.next();
                if (list.locate(key.getAddress()) < 0) {
                    // requested=false keeps the key set intact during iteration; the entries are
                    // removed afterwards from the collected list.
                    this.disconnectGatt(key, false, false);
                    toDisconnect.add(key);
                }
            }

            for (int i = 0; i < toDisconnect.size(); ++i) {
                BluetoothDevice gattToDisconnect = (BluetoothDevice) toDisconnect.get(i);
                this.connectedGatts.remove(gattToDisconnect);
            }

        }
    }

    /**
     * When the last listener leaves, the receiver is unregistered, and periodic reads stop as well
     * if no reading listener remains.
     */
    @Override
    public void removeConnectionListener(ValueSink listener) {
        synchronized (this.listeners) {
            if (this.listeners.remove(listener) && this.listeners.size() == 0) {
                if (this.receiverRegistered) {
                    BroadcastReceiver receiver = this.bluetoothReceiver;
                    if (receiver != null) {
                        this.context.unregisterReceiver(receiver);
                        this.receiverRegistered = false;
                    }
                }
                synchronized (this.readingListeners) {
                    if (this.readingListeners.isEmpty()) {
                        this.stopScanTimer();
                    }
                }
            }
        }
    }

    @Override
    public void addReadingListener(StringCallback listener) {
        synchronized(this.readingListeners) {
            this.readingListeners.add(listener);
        }

        // The first reading listener starts periodic signal and battery reads, and removing the last
        // one stops them.
        if (this.readingListeners.size() == 1) {
            // Reads immediately, then startScanTimer repeats the reads through onUpdate.
            this.reconnectAll();
            this.startScanTimer();
        }

    }

    /**
     * An existing entry for the device is not replaced, so the first gatt stored for a device
     * stays.
     */
    void putGatt(BluetoothGatt gatt) {
        synchronized(this.connectedGatts) {
            if (!this.connectedGatts.containsKey(gatt.getDevice())) {
                this.connectedGatts.put(gatt.getDevice(), gatt);
            }

        }
    }

    /**
     * Missing state extras read as Integer.MIN_VALUE; handling is posted to the main thread.
     */
    void onBluetoothIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!Strings.isEmpty(action) && action.equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int newState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                int oldState = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", Integer.MIN_VALUE);
                AppGlobals.getFileStore().logInfo("(BLE) Bluetooth state changed from " + oldState + " to " + newState);
                this.handler.post(() -> this.onBluetoothStateChanged(oldState, newState));
            }
        }
    }

    /**
     * Forwards the old and new adapter states to each connection listener through setDimensions.
     */
    public void onBluetoothStateChanged(int oldState, int newState) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                ValueSink listener = (ValueSink) iterator.next();
                listener.setDimensions(oldState, newState);
            }

        }
    }

    /**
     * Only negative readings are stored, as a new Counter. For example, -60 is kept and returns
     * true, while 0 or 5 returns false and leaves the old value.
     */
    boolean putRssi(BluetoothDevice device, int state) {
        if (device == null) {
            return false;
        } else if (state >= 0) {
            return false;
        } else {
            synchronized(this.rssiValues) {
                this.rssiValues.put(device, new Counter(state));
                return true;
            }
        }
    }

    /**
     * Returns the first known type whose service check accepts the advertised UUID list; a null or
     * empty list matches nothing.
     */
    private BleServiceInfo findMatchingButton(List uuids) {
        if (uuids != null && !uuids.isEmpty()) {
            synchronized (this.knownButtons) {
                for (int i = 0; i < this.knownButtons.size(); ++i) {
                    BleServiceInfo service = (BleServiceInfo) this.knownButtons.get(i);
                    if (service.hasService(uuids)) {
                        return service;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    // ---- BleDeviceManager: the add-PTT-button screen's view of this scanner

    /** The screens' BLE listeners, each heard through the ValueSink it is registered as. */
    private final Map bleListeners = new HashMap();
    /** Addresses of the BLE buttons already set up, which the scan does not offer again. */
    private final Set<String> knownAddresses = new HashSet<>();

    @Override
    public boolean isBleSupported() {
        // Reports BLE hardware support through isScanning.
        return this.isScanning();
    }

    @Override
    public void startScan() {
        // Starts a scan through the same posted task as reset.
        this.reset();
    }

    @Override
    public void stopScan() {
        this.stopDiscovery();
    }

    @Override
    public void connect(@NonNull String address) {
        this.setActiveDevice(address);
    }

    /**
     * Replaces the whole set, so addresses left out of the new list are reported again by later
     * scans.
     */
    @Override
    public void updateKnownDevices(@NonNull List<String> addresses) {
        synchronized (this.knownAddresses) {
            this.knownAddresses.clear();
            this.knownAddresses.addAll(addresses);
        }
    }

    /**
     * Scanned devices (not already set up), adapter state changes, and connects (service discovery
     * starting) and unrequested disconnects of a device reach the listener on the main thread.
     */
    @Override
    public void addListener(@NonNull BleListener listener) {
        ValueSink sink = new ValueSink() {
            @Override
            public void onDeviceDiscovered(String address, String name) {
                // Addresses in knownAddresses are dropped before reaching the screen listener.
                synchronized (knownAddresses) {
                    if (knownAddresses.contains(address)) {
                        return;
                    }
                }
                listener.onDeviceDiscovered(address, name);
            }

            @Override
            public void setDimensions(int oldState, int newState) {
                listener.onBluetoothStateChanged(oldState, newState);
            }

            @Override
            public void setLabel(String address) {
                // Both connection callbacks pass null as the second argument.
                listener.onDeviceDisconnected(address, null);
            }

            @Override
            public void clearEntry(String address) {
                listener.onDeviceConnected(address, null);
            }
        };
        synchronized (this.bleListeners) {
            // A listener already registered is ignored; the sink built above is then discarded.
            if (this.bleListeners.containsKey(listener)) {
                return;
            }
            this.bleListeners.put(listener, sink);
        }
        // Registering the sink may register the adapter-state receiver, if this is the first
        // connection listener.
        this.addConnectionListener(sink);
    }

    @Override
    public void removeListener(@NonNull BleListener listener) {
        ValueSink sink;
        synchronized (this.bleListeners) {
            sink = (ValueSink) this.bleListeners.remove(listener);
        }
        if (sink != null) {
            this.removeConnectionListener(sink);
        }
    }
}
