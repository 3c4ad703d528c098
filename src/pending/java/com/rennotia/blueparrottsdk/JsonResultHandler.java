package com.rennotia.blueparrottsdk;

import org.json.JSONObject;

class JsonResultHandler implements b.b.b.b0 {

    JsonResultHandler(BPHeadsetImpl headset) {
    }

    @Override
    public void a(Object json) {
        // A result that is not a JSONObject throws ClassCastException here.
        JSONObject response = (JSONObject) json;
    }
}
