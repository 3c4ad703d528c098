/*
 * Keeps one WebRtcAgc per username in a synchronized map shared process-wide; put replaces any
 * earlier entry for that name, and clear and refresh both empty it.
 */
package com.seldezo.platform.audio

import app.collections.Refreshable
import java.util.Collections
import java.util.HashMap

object AgcRegistry : Refreshable {

    private val agcByUser = Collections.synchronizedMap<String, WebRtcAgc>(HashMap())

    @JvmStatic
    fun get(username: String): WebRtcAgc?{
        return agcByUser[username]
    }

    @JvmStatic
    fun clear(){
        agcByUser.clear()
    }

    @JvmStatic
    fun put(agc: WebRtcAgc, username: String){
        agcByUser[username] = agc
    }

    override fun refresh() {
        agcByUser.clear()
    }
}
