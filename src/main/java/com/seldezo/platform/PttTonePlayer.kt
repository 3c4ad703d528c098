package com.seldezo.platform

/** What the audio router starts while PTT audio is paused and stops when it resumes. */
interface PttTonePlayer {
    fun start()

    fun stop()
}
