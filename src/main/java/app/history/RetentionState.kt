/*
 * The four states that history retention can be in.
 */
package app.history

enum class RetentionState {
    OFF,
    UNAVAILABLE,
    LOADING,
    ERROR
}
