/*
 * Receives the chunked reply to a fetch run by an HttpFetcher and parses its "bluetoothle" JSON
 * array into BleServiceInfo entries for the ItemsListener. startedAt is a
 * TimeUtils.getElapsedMillis reading taken by the caller, and it is used only to report how long
 * the reply took. Logging through the fetcher's owner happens only when that owner is non-null.
 * The listener is called only when chunks arrive, and then always with an array, which may be
 * empty; a null chunk set or a status callback only logs.
 */
package com.seldezo.client.core;

import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import app.collections.StringUtils;

import com.seldezo.platform.BleServiceInfo;
import com.seldezo.platform.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class BleScanCallback implements MessageStoreListener {
    BleScanCallback(HttpFetcher owner, long startedAt, ItemsListener callback) {
        this.owner = owner;
        this.startedAt = startedAt;
        this.callback = callback;
    }

    @Override
    public void onChunks(MessageStore request, byte[][] chunks) {
        // Null chunks mean no data arrived, so the listener is not called on this path.
        if (chunks == null) {
            if (owner.owner != null) {
                Logger.logWarning("(BLE) Failed to receive data in " + (TimeUtils.getElapsedMillis() - startedAt) + " ms");
            }
            return;
        }
        ArrayList<BleServiceInfo> filters = new ArrayList<>();
        String json = null;
        // A malformed body or a missing required key throws and ends the loop. Entries parsed
        // before the failure stay in filters, so if the third item lacks "buttonMode", the first
        // two are still delivered.
        try {
            json = StringUtils.decodeChunks(chunks);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("bluetoothle");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Array slots that are not objects are skipped instead of failing the whole list.
                if (item == null) {
                    continue;
                }
                String name = item.getString("name");
                String service = item.getString("buttonService");
                String characteristic = item.getString("buttonCharacteristic");
                int mode = item.getInt("buttonMode");
                // When these keys are absent, preferSPP and automaticallyAddButton default to true
                // and createBond defaults to false.
                boolean useSpp = item.optBoolean("preferSPP", true);
                boolean addButton = item.optBoolean("automaticallyAddButton", true);
                boolean createBond = item.optBoolean("createBond", false);
                BleServiceInfo service_info = new BleServiceInfo(name, service, characteristic,
                        mode, useSpp, addButton, createBond);
                filters.add(service_info);
            }
        } catch (Throwable e) {
        }
        if (owner.owner != null) {
            if (filters.isEmpty()) {
                // json is still null here if decoding the chunks threw, so the log then shows
                // "(null)".
                owner.owner.logError("(BLE) Received empty data in " + (TimeUtils.getElapsedMillis() - startedAt) + " ms" + " (" + json + ")");
            } else {
                owner.owner.logInfo("(BLE) Received " + filters.size() + " devices in " + (TimeUtils.getElapsedMillis() - startedAt) + " ms");
            }
        }
        // An empty result is passed on as a zero-length array, never as null.
        BleServiceInfo[] filters_array = filters.toArray(new BleServiceInfo[0]);
        callback.onItems(filters_array);
    }

    @Override
    public void onStatus(MessageStore request, int responseCode, String responseMessage) {
        // This path only logs; no items reach the listener after a status failure.
        if (owner.owner != null) {
            owner.owner.logError("(BLE) Failed to receive data in " + (TimeUtils.getElapsedMillis() - startedAt) + " ms (" + responseCode + "; " + responseMessage + ")");
        }
    }

    private final HttpFetcher owner;
    private final long startedAt;
    private final ItemsListener callback;
}
