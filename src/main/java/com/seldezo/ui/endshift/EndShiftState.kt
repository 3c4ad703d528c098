package com.seldezo.ui.endshift

/**
 * Represents the various possible states of interacting with the user's shift status.
 */
sealed class EndShiftState
