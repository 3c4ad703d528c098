package com.seldezo.client.core.clientstate

import com.seldezo.client.core.Dispatcher

/**
 * The session as the message and profile environments use it: its client state, where to run
 * work (the session's own dispatcher and a background runner), and whether it is signed in or
 * sending voice.
 */
interface SessionEnvironment : ClientStateHolder {

    /** Runs work off the session thread (downloads, resends). */
    val backgroundRunner: Dispatcher

    /** The session's dispatcher: results of requests are handled on it. */
    val dispatcher: Dispatcher

    /** Signed in, so requests made for the user's own profile can be sent. */
    val isAuthenticated: Boolean

    /** Voice is being sent. */
    val isRecording: Boolean
}
