package com.rennotia.blueparrottsdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single headset object behind HeadsetApi. connectedFlag chooses the transport. True means
 * BLE/GATT with the operation queue, and false means the classic headset profile with vendor
 * result codes. connectedState is 0 for idle or failed, 1 for connecting and 2 for ready.
 */
class BPHeadsetImpl implements HeadsetApi, HeadsetController {

    protected static final String TAG = "com.rennotia.blueparrottsdk.g0";
    /**
     * Shared by all instances. bleConnect abandons any new attempt while this is above 0.
     */
    static int connectionCount = 0;
    protected static HeadsetApi instance = null;
    boolean sdkRequested;
    protected int connectedState = 0;
    protected int connectMethod = 0;
    protected boolean connectedFlag = false;
    protected Context context;
    protected int mode;
    protected String bdAddress;
    protected String appName;
    protected String launchAppName;
    protected String speedDialName;
    protected String firmwareName;
    protected String deviceName;
    List<HeadsetListener> listeners;
    protected Handler mainHandler;
    BluetoothGatt gatt;
    BluetoothDevice btDevice;
    BluetoothHeadset headsetProxy = null;
    BluetoothLeScanner bleScanner;
    Handler scanHandler = new Handler();
    boolean scanning = false;
    Handler timeoutHandler = new Handler();
    /**
     * Holds BLE steps that must run one at a time; handleNextOperation consumes it.
     */
    OperationQueue operationQueue = new OperationQueue();
    ScanCallback scanCallback = new ScanCallbackHandler(this);
    Runnable operationTimeout = new KillGattTask(this);
    Runnable retryScan = new KillClassicTask(this);
    private final BluetoothGattCallback gattCallback = new GattCallbackHandler(this);
    BroadcastReceiver headsetReceiver;
    IntentFilter receiverFilter;
    private RequestQueue requestQ;

    protected BPHeadsetImpl(Context ctx) {

        Log.d(TAG, "Creating headset object");
        context = ctx;
        connectedState = 0;
        listeners = new ArrayList();
        mainHandler = new Handler();
        connectedFlag = false; // set when connecting with connectMethod 2 (BLE)
    }

    /**
     * Processes the next operation in the operational queue (OperationQueue).
     * The BLE callbacks are asynchronous, so read/write operations have to run
     * serially from the queue in a controlled manner.
     * An operation, represented by the QueuedOperation class, can be of type:
     * 1 DISCOVER_SERVICES,
     * 2 READ,
     * 3 WRITE,
     * 4 ASK_FOR_NOTIFICATIONS,
     * 5 ANALYTICS,
     * 6 CONNECTED and
     * 7 GATT_COMPLETED
     * so we deal with them accordingly.
     */
    final void handleNextOperation() {

        String extra;
        HashMap map2;
        JsonObjectRequest jsObjRequest;
        String charDef;
        BluetoothGattService gsvc;
        BluetoothGattCharacteristic btc;
        Integer intVal;

        // so we know we arent currently waiting on an operations timeout.
        timeoutHandler.removeCallbacks(operationTimeout);
        // The timeout was removed above, so an empty queue leaves no timer armed. Each dequeued
        // step gets its own fresh 17 s timer, and at most one is ever pending.
        QueuedOperation qo = operationQueue.dequeue();
        // if we got an op off the queue process it.
        if (qo != null)
        {
            // we will give it a max of 17 seconds before assuming the
            // operation aborted.
            timeoutHandler.postDelayed(operationTimeout, 17000);
            Log.d(TAG, "HeadsetReadWrite HandleNext found operation of type " + qo.getType());
            // Types 1 to 3 return without starting the next step, so handleNextOperation must be
            // called again, for example through onOperationFinished or onCharacteristicHandled.
            // Types 4 and 5 recurse at once, and 6 and 7 end the run.
            switch (qo.getType())
            {
                // DISCOVER_SERVICES
                case 1:
                    // so tell GATT to discover the services i.e. kick things off
                    gatt.discoverServices();
                    break;

                // READ
                case 2:
                    // first the guid we want to read from
                    charDef = qo.getPayload();
                    // next the Bluetooth Gatt service definition
                    gsvc = gatt.getService(UUID.fromString("95665a00-8704-11e5-960c-0002a5d5c51b"));
                    // Without the custom service no request is made and no next step is started
                    // here.
                    if (gsvc == null) {
                        Log.w(TAG, "Custom BLE Service not found");
                        break;
                    }
                    // then grab a reference to the characteristic we want to read from
                    btc = gsvc.getCharacteristic(UUID.fromString(charDef));
                    // kick off the read operation
                    if (!(gatt.readCharacteristic(btc))) {
                        Log.w(TAG, "Failed to request read of characteristic " + charDef);
                        break;
                    } else {
                        Log.w(TAG, "Request successful to read characteristic" + charDef);
                    }
                    break;

                // WRITE
                case 3:
                    // if there is an extra field the value is written as a string
                    if (qo.getExtra() != null) {
                        // The payload is the GUID of the characteristic we are to change
                        charDef = qo.getPayload();
                        // The extra is the string for the new value
                        extra = qo.getExtra();
                        // We should just write the first 20 characters
                        String value20 = extra.substring(0, Math.min(extra.length(), 20));
                        // now get a BluetoothGattService
                        gsvc = gatt.getService(UUID.fromString("95665a00-8704-11e5-960c-0002a5d5c51b"));
                        if (gsvc == null) {
                            Log.w(TAG, "Custom BLE Service not found");
                            break;
                        }
                        // get ahandle on the characteristic
                        btc = gsvc.getCharacteristic(UUID.fromString(charDef));
                        // put in the new value as a string of chars
                        btc.setValue(value20);
                        // fire up the write and check it worked
                        if (!gatt.writeCharacteristic(btc)) {
                            // value20 holds at most 20 characters. A 25-character app name goes
                            // out as its first 20; shorter values are sent whole.
                            Log.w(TAG, "HeadsetReadWrite FAILED to write mode characteristic try again " + charDef + " with value " + value20);
                        } else {
                            Log.w(TAG, "HeadsetReadWrite complete for " + charDef + " with value " + value20);
                        }

                    }
                    // otherwise the value is written as an int
                    else {
                        // The payload is the GUID of the characteristic we are to change
                        charDef = qo.getPayload();
                        // The value is an int.
                        intVal = qo.getValue();
                        // now get a BluetoothGattService
                        gsvc = gatt.getService(UUID.fromString("95665a00-8704-11e5-960c-0002a5d5c51b"));
                        if (gsvc == null) {
                            Log.w(TAG, "Custom BLE Service not found");
                            break;
                        }
                        Log.d(TAG, "Custom BLE Servicefound ready to write");
                        // so we then find the characteristic we are changing
                        btc = gsvc.getCharacteristic(UUID.fromString(charDef));
                        // FORMAT_UINT8 at offset 0 sends one unsigned byte, so only 0 to 255 fit.
                        // The shown callers queue 0 and 2.
                        btc.setValue(intVal, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        // kick off the write and notify if we failed.
                        if (!gatt.writeCharacteristic(btc)) {
                            Log.w(TAG, "HeadsetReadWrite Failed  " + charDef);
                        } else {
                            Log.w(TAG, "HeadsetReadWrite Success characteristic" + charDef +"  " + intVal);
                        }

                    }
                    break;


                // ASK_FOR_NOTIFICATIONS
                case 4:
                    charDef = qo.getPayload();
                    Log.d(TAG, "Ready to askfornot " + charDef);
                    // now find the BLE Gatt Service
                    gsvc = gatt.getService(UUID.fromString("95665a00-8704-11e5-960c-0002a5d5c51b"));
                    if (gsvc == null) {
                        Log.w(TAG, "Custom BLE Service not found");
                        break;
                    }
                    Log.d(TAG, "Custom BLE Service found");
                    // and find the characteristic
                    btc = gsvc.getCharacteristic(UUID.fromString(charDef));
                    // and ask for notification of events against it.
                    if (!gatt.setCharacteristicNotification(btc, true)) {
                        Log.w(TAG, "Failed to read characteristic " + charDef);
                    } else {
                        Log.w(TAG, "Success in read characteristic" + charDef);
                    }

                    // Asking for notifications does not trigger a callback,
                    // so continue with the next operation.
                    handleNextOperation();
                    break;

                // ANALYTICS sends a record of the launch configuration of
                // the headset using a REST API.
                case 5:
                    // the extra field has the package name of the app
                    extra = qo.getExtra();
                    // build up the JSON post
                    map2 = new HashMap<>();
                    // The record holds the headset address, the current mode, the platform and the
                    // app id prefixed with "sdk:", e.g. "sdk:com.example.app". sendModeCommands
                    // passes an empty name, which gives just "sdk:".
                    map2.put("bdaddr", bdAddress);
                    map2.put("mode", mode + "");
                    map2.put("platform", "android");
                    map2.put("app_id", "sdk:" + extra);
                    JSONObject jsonObject = new JSONObject(map2);
                    String url = "https://api.stats-service.example/api/add_stat";
                    // The library uses Volley for REST API
                    jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new JsonResultHandler(this), new NoOpResultHandler(this));
                    // One disk cache and request queue are started on the first analytics step and
                    // reused after that. The step does not wait for the response.
                    if (requestQ == null) {
                        Cache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"));
                        Network network = new BasicNetwork(new HurlStack());
                        requestQ = new RequestQueue(cache, network);
                        requestQ.start();
                    }
                    requestQ.add(jsObjRequest);
                    // fire and forget - the next action can be kicked off.
                    handleNextOperation();
                    break;


                // CONNECTED sets the connected state to ready and notifies the listeners
                case 6:
                    // State 2 is what isReady checks. The timer armed for this step is removed
                    // because no callback follows, and no further step is dequeued.
                    setConnectedState(2);
                    timeoutHandler.removeCallbacks(operationTimeout);
                    mainHandler.post(new NotifyConnectTask(this));
                    break;

                // GATT_COMPLETED notifies the listeners that the queued work is done
                case 7:
                    // Last step of a queued batch. Removing the timer leaves nothing pending once
                    // listeners are told.
                    timeoutHandler.removeCallbacks(operationTimeout);
                    mainHandler.post(new NotifyGattTask(this));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Schedules retryScan to run in 2 seconds.
     */
    final void scheduleScanRetry() {
        // retryScan runs on scanHandler after 2000 ms unless cancelScanRetry removes it first.
        // Calling this twice schedules it twice.
        scanHandler.postDelayed(retryScan, 2000);
    }


    /**
     * Stop the BLE scanner
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void stopBleScan() {

        // Cleared before stopping, so scanning reads false even if stopScan throws. Any exception
        // is only logged.
        scanning = false;
        try {

            if (bleScanner != null) {
                Log.d(TAG, "Scanner is not null so calling stopscan");
                bleScanner.stopScan(scanCallback);
            } else {
                Log.d(TAG, "Scanner was null so not calling stopscan");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Something went wrong doing stopBLEScan");

        }

    }

    /**
     * Starts a low latency BLE scan for the current device.
     */
    static void startBleScan(BPHeadsetImpl headset) {
        // Stops a running scan first so scanCallback is not registered twice.
        headset.stopBleScan();
        // Arms operationTimeout for 17 s. connectIfAlreadyConnected removes it when the device is
        // found among connected GATT devices.
        headset.timeoutHandler.postDelayed(headset.operationTimeout, 17000);
        headset.scanning = true;
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        ScanSettings settings = builder.build();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        // btDevice must already be set. The filter limits results to that single address.
        Log.d(TAG, "Creating filter for device " + headset.btDevice.getAddress());
        filters.add(new ScanFilter.Builder().setDeviceAddress(headset.btDevice.getAddress()).build());
        headset.bleScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        Log.d(TAG, "starting scan");
        headset.bleScanner.startScan(filters, settings, headset.scanCallback);
    }

    /**
     * Removes a pending retryScan posted by scheduleScanRetry. It has no effect when none is
     * pending.
     */
    static void cancelScanRetry(BPHeadsetImpl headset) {
        headset.scanHandler.removeCallbacks(headset.retryScan);
    }

    @Override
    public void connect() {
        // Same as setState(0). It resets the BLE flag and sdkRequested, then reports state 0 if
        // Bluetooth is missing or off, and otherwise asks for the headset profile proxy.
        connectMethod = 0;
        Log.d(TAG, "connect called with connectMethod " + connectMethod);

        connectedFlag = false;
        sdkRequested = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled())) {
            setConnectedState(0);
            mainHandler.post(new ConnectedNotifier(this));
            return;
        }
        // Get the BluetoothHeadset proxy so that we can open a connection to the hardware
        mBluetoothAdapter.getProfileProxy(context, new ProfileServiceListener(this), BluetoothProfile.HEADSET);

    }

    @Override
    public void disconnect() {

        // BLE stops any scan and drops the GATT link. With no gatt object, state 0 and the
        // listeners are set directly here.
        if (connectedFlag) {
            Log.d(TAG, "About to disconnect BLE");
            // if you are scanning yet disconnect
            stopBleScan();
            if (gatt != null) {
                Log.d(TAG, "About to disconnect Gatt");
                gatt.disconnect();
            } else {
                setConnectedState(0);
                mainHandler.post(new NotifyDisconnectGattTask(this));
            }
        } else {
            disconnectClassic();
        }
    }

    /**
     * headsetReceiver is unregistered only if registerHeadsetReceiver set it, and is cleared
     * afterwards. Listeners are notified before the proxy is closed.
     */
    public void disconnectClassic() {

        // deregister the broadcast receiver
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        Log.d(TAG, "About to disconnect from classic");
        setConnectedState(0);
        mainHandler.post(new ClassicDisconnectNotifier(this));
        // close the proxy
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
    }


    @Override
    public String getAppName() {
        // Never returns null; a null name becomes an empty string.
        return (appName != null) ? appName : "";
    }

    @Override
    public String getLaunchAppName() {return launchAppName; }

    @Override
    public boolean isReady() {
        // 2 is the ready state set by the CONNECTED queue step.
        return connectedState == 2;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int getConnectedState() {
        return connectedState;
    }

    @Override
    public String getBdAddress() {
        return bdAddress;
    }

    @Override
    public String getModeLabel() {
        // Modes 0 to 3 map to localised captions. Any other mode is a firmware-added mode and gets
        // a fixed English text.
        switch (mode) {
            case 0:
                return context.getResources().getString(R.string.parrott_button_caption_mute);
            case 1:
                return context.getResources().getString(R.string.parrott_button_caption_speed_dial);
            case 2:
                return context.getResources().getString(R.string.parrott_button_caption_third_party_application);
            case 3:
                return context.getResources().getString(R.string.parrott_button_caption_launch_an_application);
            default:
                return "Firmware Feature Enabled";
        }
    }

    @Override
    public String getFirmwareName() {
        return firmwareName;
    }

    /**
     * Gets the name of the current mode, localising "mute" etc.
     *
     * @return the mode name
     */
    @Override
    public String getModeName() {

        SharedPreferences sp;
        int i;
        JSONArray array;
        JSONObject jobj;

        // Mode 2 uses launchAppName, while mode 3 uses the name stored under
        // pref_key_vxi_launch_app_name.
        switch (mode) {

            case 0:
                return context.getResources().getString(R.string.parrott_menu_option_selected_mute);
            case 2:
                return context.getResources().getString(R.string.parrott_menu_option_selected_app, launchAppName);
            case 3:
                sp = PreferenceManager.getDefaultSharedPreferences(context);
                return context.getResources().getString(R.string.parrott_menu_option_selected_app, sp.getString("pref_key_vxi_launch_app_name", ""));
            case 1:
                return context.getResources().getString(R.string.parrott_menu_option_selected_speed_dial, speedDialName);
            default:
                // for firmware added modes we have to look at what it returns
                sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Expected as a JSON array of objects with "mode" and "name", e.g.
                // [{"mode":5,"name":"Walk"}] gives "Walk" when mode is 5. An entry without "mode"
                // reads as -1 and never matches, and malformed JSON gives "Unknown".
                String moreFeatures = sp.getString("pref_key_vxi_more_features", "");
                if (moreFeatures.equals("")) {
                    // no modes defined by firmware
                    return "Unknown";
                }
                try {
                    array = new JSONArray(moreFeatures);
                    for (i = 0; i < array.length(); i++) {
                        jobj = array.getJSONObject(i);
                        if (jobj.optInt("mode", -1) == mode) {
                            // found the mode - so return the name
                            return jobj.optString("name");
                        }
                    }
                    // didn't find it
                    return "Unknown";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Unknown";
                }

        }
    }


    ////////////////
    // MODE COMMANDS
    ////////////////

    /**
     * Asks the headset to switch to SDK mode.
     */
    @Override
    public void resetConnection() {

        // Over BLE, only a ready link with a gatt object gets the SDK launch; otherwise listeners
        // get the current state. On the classic path sdkRequested is set before the readiness
        // check, so it stays set while listeners are only told about connecting.
        if (connectedFlag) {
            if (gatt == null || !isReady()) {
                mainHandler.post(new NotifyStateTask(this));
            } else {
                // Launch key and app name are both "sdk". The launcher is this app's package name,
                // used in the stats record.
                launchApp("sdk", "sdk", context.getApplicationContext().getPackageName());
            }
            return;
        } else {
            sdkRequested = true;
            if (!isReady()) {
                mainHandler.post(new ConnectingNotifier(this));
            } else {
                launchApp("sdk", "sdk", context.getApplicationContext().getPackageName());
            }
        }

    }

    /**
     * Writes mode 0 to the headset over BLE and reads it back.
     */
    public void sendModeCommands() {

        // first write the new mode
        operationQueue.enqueueWithValue(3, "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B", Integer.valueOf(0));
        // Queued after the write so the read returns the value the headset now holds. The
        // analytics step gets an empty package name.
        operationQueue.enqueueWithPayload(2, "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B");
        // send the analytics REST call
        operationQueue.enqueueWithExtra(5, null, "");
        // ping up a final operation to notify anything listening
        operationQueue.enqueue(7);
        // Starts the batch. Later steps follow from GATT callbacks and the recursive steps.
        handleNextOperation();

    }


    /**
     * Asks the headset over classic Bluetooth to go to mode 0,
     * then asks for its state. The answer arrives asynchronously
     * in the broadcast receiver.
     */
    public void sendModeQuery() {


        // set this so at the end we remember we were doing an SDK change
        sdkRequested = true;
        // Arms retryScan for 2 s before the commands go out. headsetProxy and btDevice must
        // already be set by the classic connection.
        scheduleScanRetry();

        // let the headset know we want to change to mute/speaker phone mode
        headsetProxy.sendVendorSpecificResultCode(btDevice, "+ANDROID", "BP,MODE,0");
        // ping up a request to see what mode we are in
        headsetProxy.sendVendorSpecificResultCode(
                btDevice, "+ANDROID",
                "BP,STATE");

    }

    /**
     * Used for when we initiate the connection.
     *
     */
    @Override
    public void setState(int conMethod) {

        // connectMethod is stored for every value, including ones the switch ignores.
        connectMethod = conMethod;
        Log.d(TAG, "connect called with connectMethod " + connectMethod);
        switch (conMethod) {
            // 0 and 1 behave exactly like connect(). 2 selects BLE and forces a new connection
            // even when one is ready or in progress.
            case 1:
            case 0:
                connectedFlag = false;
                sdkRequested = false;
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled())) {
                    setConnectedState(0);
                    mainHandler.post(new ConnectedNotifier(this));
                    return;
                }
                // Get the BluetoothHeadset proxy so that we can open a connection to the hardware
                mBluetoothAdapter.getProfileProxy(context, new ProfileServiceListener(this), BluetoothProfile.HEADSET);
                break;
            case 2:
                connectedFlag = true;
                connectClassic(true);
                break;
            default:
                break;


        }
    }

    /**
     * Forwards to listeners on the main handler; action is passed as received.
     */
    protected void handleButtonEvent(int action) {

        Log.d(TAG, "handleButtonEvent called - status " + action);
        mainHandler.post(new ButtonStatusTask(this, action));

    }

    /**
     * Only 0 (idle or failed), 1 (connecting) and 2 (ready) are set in this class.
     */
    protected synchronized void setConnectedState(int cs) {

        connectedState = cs;
        Log.d(TAG, "setConnectedState set to " + cs);
    }

    @Override
    public boolean isConnected() {

        boolean ret = false;
        // True only with appName "sdk" in mode 2, the state a successful SDK launch requests.
        if (appName == null) {
            return ret;
        } else {
            if ((mode == 2) && (appName.equals("sdk"))) {
                ret = true;
            }
        }
        Log.d(TAG, "sdkModeEnabled called - returning " + ret);
        return ret;
    }


    /**
     * @return The name of the speeddial configured on the headset.
     */
    @Override
    public String getSpeedDialName() {
        return speedDialName;
    }

    // Continues the operation queue once a characteristic has been handled.
    static void onCharacteristicHandled(BPHeadsetImpl headset, String characteristic) {
        // The characteristic is not inspected; every handled characteristic simply advances the
        // queue.
        headset.handleNextOperation();
    }

    @Override
    public void removeListener(HeadsetListener hs) {
        // Removing an absent listener only logs.
        if (listeners.contains(hs)) {
            listeners.remove(hs);
            Log.d(TAG, "removeListener called - listener removed");
        } else {
            Log.d(TAG, "removeListener called but listener not found - could not be removed");
        }
    }

    /**
     * One instance per process. The context given on the first call is kept and later ones are
     * ignored. Its Handlers bind to the Looper of the thread that first calls this.
     */
    static synchronized HeadsetApi getInstance(Context context) {
        if (instance == null) {
            instance = new BPHeadsetImpl(context);
        }
        return instance;
    }

    @Override
    public void addListener(HeadsetListener hs) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (listeners.contains(hs)) {
            Log.d(TAG, "addListener called but listener already present - has not been added ");
        } else {
            listeners.add(hs);
            Log.d(TAG, "addListener - new listener added");
        }
    }

    @Override
    public void toggleMode() {

        if (connectedFlag) {
            sendModeCommands();
        } else {
            sendModeQuery();
        }
    }


    /**
     * Posts the button value to the listeners on the main handler.
     * @param buttonTransition
     */
    @Override
    public void postButtonState(int buttonTransition) {
        // The value is passed as received; connectClassic uses 1 and bleConnect uses 6.
        mainHandler.post(new ValueNotifier(this, buttonTransition));

    }

    /**
     * Implements a launch of a 3rd party app or an SDK app
     * @param key
     * @param appname
     * @param launcher
     */
    @Override
    public void launchApp(String key, String appname, String launcher) {

        // BLE order is: write mode 2, key and app name, read all three back, send stats with the
        // launcher, then signal completion. Key and name keep at most 20 characters each.
        if (connectedFlag) {
            operationQueue.enqueueWithValue(3, "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B", Integer.valueOf(2));
            operationQueue.enqueueWithExtra(3, "D24B6EC0-D55A-11E5-8476-0002A5D5C51B", key);
            operationQueue.enqueueWithExtra(3, "C3356EE0-D55A-11E5-8C19-0002A5D5C51B", appname);
            operationQueue.enqueueWithPayload(2, "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B");
            operationQueue.enqueueWithPayload(2, "D24B6EC0-D55A-11E5-8476-0002A5D5C51B");
            operationQueue.enqueueWithPayload(2, "C3356EE0-D55A-11E5-8C19-0002A5D5C51B");
            operationQueue.enqueueWithExtra(5, null, launcher);
            operationQueue.enqueue(7);
            // now start doing stuff
            handleNextOperation();
        } else {
            // set this so at the end we remember we were doing an SDK change
            sdkRequested = true;
            // Needs headsetProxy and btDevice from the classic connection. Name and key are
            // appended unchanged, without the 20-character cut used over BLE.
            scheduleScanRetry();
            // let the headset know we want to change to app mode
            headsetProxy.sendVendorSpecificResultCode(btDevice, "+ANDROID", "BP,MODE,2");
            // send the app name
            headsetProxy.sendVendorSpecificResultCode(btDevice, "+ANDROID", "BP,APPNAME," + appname);
            // send the app key
            headsetProxy.sendVendorSpecificResultCode(btDevice, "+ANDROID", "BP,APPKEY," + key);
            // ping up a request to see what mode we are in
            // the answer then comes asynchronously in the BroadCast Receiver
            headsetProxy.sendVendorSpecificResultCode(btDevice, "+ANDROID", "BP,STATE");
        }

    }


    /**
     * Same as toggleMode().
     */
    @Override
    public void clearSession() {

        toggleMode();
    }

    // Creates and registers the receiver for vendor specific headset events.
    static void registerHeadsetReceiver(BPHeadsetImpl headset) {
        // Only vendor events in category companyid.224 and ACL disconnects reach the receiver.
        // This must run before disconnectClassic, which unregisters it.
        headset.headsetReceiver = new BTReceiver(headset);
        (headset.receiverFilter = new IntentFilter()).addCategory("android.bluetooth.headset.intent.category.companyid.224");
        headset.receiverFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        headset.receiverFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        headset.context.registerReceiver(headset.headsetReceiver, headset.receiverFilter);
    }

    @Override
    public void showToast(String message) {
        // Needs a thread with a Looper, as all Toast calls do.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getMode() {
        return mode;
    }

    public synchronized void connectClassic(boolean force) {

        // Posted before any check, so listeners see button state 1 even when the call returns
        // early.
        postButtonState(1);
        // if we are ready or connecting already, just notify any
        // listeners of the current state unless a new connection is forced.
        if (!force) {
            // 1 is connecting and 2 is ready. force skips this check and starts over.
            if (connectedState == 2 || connectedState == 1) {
                mainHandler.post(new StateNotifier(this));
                return;
            }
        }

        // The connecting state is set before the adapter check. A missing or disabled adapter
        // resets it to 0 and reports failure.
        setConnectedState(1);
        stopBleScan();
        // Choose to connect to a proxy
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled())) {
            setConnectedState(0);
            mainHandler.post(new ConnectFailedNotifier(this));
            return;
        }
        // Get the BluetoothHeadset proxy so that we can open a connection to the hardware
        mBluetoothAdapter.getProfileProxy(context, new BleProfileServiceListener(this), BluetoothProfile.HEADSET);
    }

    /**
     * Connects over GATT if the device is already among the connected GATT devices.
     */
    static boolean connectIfAlreadyConnected(BPHeadsetImpl headset, BluetoothDevice device) {
        // Returns true as soon as the address matches, even if bleConnect then abandons the
        // attempt. Returns false when there is no match or no BluetoothManager.
        BluetoothManager bm = (BluetoothManager) headset.context.getSystemService(Context.BLUETOOTH_SERVICE);
        boolean found = false;
        if (bm != null) {
            List<BluetoothDevice> connectedDevices = bm.getConnectedDevices(BluetoothProfile.GATT);
            Log.d(TAG, "Devices found " + connectedDevices.size());
            for (int i = 0; i < connectedDevices.size(); i++) {
                if (connectedDevices.get(i).getAddress().equals(device.getAddress())) {
                    Log.d(TAG, "Connecting to already connected device  " + connectedDevices.get(i).getName());
                    // Cancels the 17 s scan timeout armed in startBleScan.
                    headset.timeoutHandler.removeCallbacks(headset.operationTimeout);
                    headset.bleConnect(connectedDevices.get(i));
                    return true;
                }
            }
            return found;
        }
        Log.d(TAG, "bm is NULL !");
        return found;
    }

    /**
     * Always returns true, whatever bleConnect does.
     */
    static boolean startGattConnect(BPHeadsetImpl headset, BluetoothDevice device) {
        headset.bleConnect(device);
        return true;
    }

    private boolean bleConnect(BluetoothDevice device) {

        // not interested if there is an existing BLE connection attempt underway
        Log.d(TAG, "in bleConnect");
        // connectionCount is static, so an attempt by any instance blocks this one. Every early
        // return still reports true.
        if (connectionCount > 0) {
            Log.d(TAG, "Kill asked to connect but abandoning - already mConnections is  " + connectionCount);
            return true;
        }
        // not interested if we are already connected
        if (connectedState == 2) {
            Log.d(TAG, "Kill asked to connect but already connectedin bleConnect  - current state is " + connectedState);
            return true;
        }

        // a previous connection attempt exists, so kill it.
        if (gatt != null) {
            // Closing the old client first keeps a single BluetoothGatt open.
            Log.d(TAG, "kill mBluetooth gatt is not null killing");
            gatt.disconnect();
            gatt.close();
        }
        // Set the connecting notification and send a message to the listeners
        postButtonState(6);

        // connectGatt is called by reflection to choose the LE transport
        try {
            // The four-argument connectGatt takes autoConnect true, the callback and the
            // transport. The transport is the literal 2; the TRANSPORT_LE field is only read for
            // the log. Any lookup failure is logged and gatt is not reassigned.
            Class btClass = device.getClass();
            Method connectGattMethod = btClass.getDeclaredMethod(
                    "connectGatt", Context.class, Boolean.TYPE,
                    BluetoothGattCallback.class, Integer.TYPE);
            Field field = btClass.getDeclaredField("TRANSPORT_LE");
            Log.d(TAG, "Transport is " +  field.getInt(null));
            gatt = (BluetoothGatt) connectGattMethod
                    .invoke(device, context, true, gattCallback,
                            2);
            Log.d(TAG, "About to do bluetoothGatt connect");
            gatt.connect();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.d(TAG, "No Such Method");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.d(TAG, "InvocationTargetException");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.d(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException");
            e.printStackTrace();
        }

        return true;
    }

    // Continues the operation queue once an operation has finished.
    static void onOperationFinished(BPHeadsetImpl headset, boolean success) {
        // The success flag is ignored, so failed and successful steps both advance the queue.
        headset.handleNextOperation();
    }


    // Required by HeadsetApi; they do nothing here.
    @Override
    public void onError(String s) {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onReady() {}

    /**
     * Turns headset broadcasts into headset state changes and listener callbacks.
     */
    public static class BTReceiver extends BroadcastReceiver {

        final BPHeadsetImpl headset;

        public BTReceiver(BPHeadsetImpl headset) {
            this.headset = headset;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev != null && headset.btDevice != null && !headset.btDevice.getAddress().equals(dev.getAddress())) {
                    return;
                }
                Log.d(BPHeadsetImpl.TAG, "ACL_DISCONNECTED doing a discconnectClassic");
                headset.disconnectClassic();
            } else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                String q = "";
                String e = "";
                String d = "";
                // Extras may carry fewer than three args. Any missing field stays an empty string, so
                // the checks below simply fail to match it.
                Object[] args = (Object[]) intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                if (args.length >= 1) {
                    q = new StringBuilder().append("").append(args[0]).toString();
                }
                if (args.length >= 2) {
                    e = new StringBuilder().append("").append(args[1]).toString();
                }
                if (args.length >= 3) {
                    d = new StringBuilder().append("").append(args[2]).toString();
                }
                // Only the third field is lower-cased, so "P" and "p" both count as press. The
                // qualifier and event name stay case-sensitive.
                d = d.toLowerCase();
                Log.d(BPHeadsetImpl.TAG, new StringBuilder().append("q:").append(q).append(":e:").append(e).append(":d:").append(d).toString());
                // Events whose first field is not exactly "BP" are only logged and have no effect.
                if (!q.equals("BP")) {
                    Log.w(BPHeadsetImpl.TAG, "Unknown Qualifier :" + q);
                } else if (e.equals("PTT")) {
                    // Maps p, r, d, l and t to the codes that ButtonStatusTask turns into down, up,
                    // double tap, long press and tap. Any other value is ignored.
                    if (d.equals("p")) {
                        headset.handleButtonEvent(1);
                    } else if (d.equals("r")) {
                        headset.handleButtonEvent(0);
                    } else if (d.equals("d")) {
                        headset.handleButtonEvent(3);
                    } else if (d.equals("l")) {
                        headset.handleButtonEvent(4);
                    } else if (d.equals("t")) {
                        headset.handleButtonEvent(2);
                    }
                } else if (e.equals("ENDINIT")) {
                    BPHeadsetImpl.cancelScanRetry(headset);
                    // Sets connected state 2 before posting, so listeners on the main handler see the
                    // updated state.
                    headset.setConnectedState(2);
                    headset.mainHandler.post(new InitCompleteNotifier(this));
                } else if (e.equals("ENDSTATE")) {
                    BPHeadsetImpl.cancelScanRetry(headset);
                    headset.setConnectedState(2);
                    headset.mainHandler.post(new StateEndNotifier(this));
                } else if (e.equals("MODE")) {
                    // Reads the raw third argument, not the lower-cased string. It needs at least
                    // three args, and the third must be an Integer.
                    headset.mode = (Integer) args[2];
                } else if (e.equals("SPEEDDIAL")) {
                    // These stored values arrive lower-cased.
                    headset.speedDialName = d;
                } else if (e.equals("APPNAME")) {
                    headset.launchAppName = d;
                } else if (e.equals("APPKEY")) {
                    headset.appName = d;
                } else if (e.equals("MODEL")) {
                    headset.deviceName = d;
                } else if (e.equals("PBVERSION")) {
                    headset.firmwareName = d;
                }
            }
        }
    }
}
