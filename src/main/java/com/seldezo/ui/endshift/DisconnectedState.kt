/*
 * A singleton end-shift state; StateChangeHandler matches it by equality.
 */
package com.seldezo.ui.endshift

object DisconnectedState : EndShiftState()
