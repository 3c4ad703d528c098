package app.lifecycle

/**
 * The application state an AppStateTracker computes from its counters (see
 * DefaultAppStateTracker.updateState): activities entered, the device suspended, or visible
 * screens while a service runs give Foreground; screens created but not in front give
 * BackgroundWithUi; otherwise Background.
 */
enum class AppState {
    Foreground,
    BackgroundWithUi,
    Background
}
