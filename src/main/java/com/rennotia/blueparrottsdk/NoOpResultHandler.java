/*
 * Volley error listener with an empty onErrorResponse body, so request errors have no effect here;
 * the constructor does not keep the headset.
 */
package com.rennotia.blueparrottsdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NoOpResultHandler implements Response.ErrorListener {

    NoOpResultHandler(BPHeadsetImpl headset) {
    }

    @Override
    public void onErrorResponse(VolleyError pendingResult) {
    }
}
