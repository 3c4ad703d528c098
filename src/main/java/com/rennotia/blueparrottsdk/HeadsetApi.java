package com.rennotia.blueparrottsdk;

/**
 *  Interface for everything about the headset.
 */
public interface HeadsetApi extends HeadsetController {

    /**
     * The implementation asks the headset for mode 0, over BLE when connectedFlag is set and
     * otherwise over the classic link.
     */
    void toggleMode();

    void postButtonState(int buttonTransition);

    void onError(String s);

    void onStateChanged(int i);

    String getModeName();

    String getAppName();

    String getLaunchAppName();

    /**
     * The name of the speeddial selected on the headset.
     */
    String getSpeedDialName();

    /**
     * The friendly name of the headset.
     */
    String getDeviceName();

    /**
     * The current state of the headset
     */
    int getConnectedState();

    void onReady();

    /**
     * The BlueTooth device address.
     */
    String getBdAddress();


    /**
     * Over BLE, key and appname are cut to 20 characters. launch is only reported in the stats
     * record.
     */
    void launchApp(String key, String appname, String launch);

    /**
     * Displays a toast on the user device.
     *
     * @param message
     */
    void showToast(String message);

    /**
     * Gets the current mode setting from the headset.
     *
     * @return mute, launch, speeddial, applicaion or third party.
     */
    int getMode();

    String getModeLabel();

    String getFirmwareName();


}
