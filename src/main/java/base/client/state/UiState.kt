package base.client.state

/**
 * Screen state the app shares across its parts: whether the main screen shows its talk page, and
 * whether a floating contact overlay (the overlay service) is on the screen, which keeps a started
 * main screen counted as active while the overlay covers it.
 */
object UiState {
    @Volatile
    private var talkScreenVisible = false

    @Volatile
    private var overlayShown = false

    @JvmStatic
    fun setTalkScreenVisible(visible: Boolean) {
        talkScreenVisible = visible
    }

    @JvmStatic
    fun setOverlayShown(shown: Boolean) {
        overlayShown = shown
    }

    @JvmStatic
    fun isOverlayShown(): Boolean = overlayShown
}
