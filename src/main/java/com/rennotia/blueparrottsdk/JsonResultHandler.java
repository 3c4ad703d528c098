/*
 * Volley success listener for JSON responses; its constructor accepts a headset without keeping
 * it, and onResponse only casts the response into a local.
 */
package com.rennotia.blueparrottsdk;

import com.android.volley.Response;

import org.json.JSONObject;

class JsonResultHandler implements Response.Listener<JSONObject> {

    JsonResultHandler(BPHeadsetImpl headset) {
    }

    @Override
    public void onResponse(JSONObject json) {
        JSONObject response = (JSONObject) json;
    }
}
