package app.shared.wake

/** Hears of each wake of the wake task it was given to (the service checks whether it still needs one). */
interface WakeListener {
    fun onAudioEvent(event: WakeEvent)
}
