package com.seldezo.ui.endshift

/**
 * The request is done and nothing more is running: the start shift screen stops loading.
 */
object ShiftIdleAction : EndShiftState()
