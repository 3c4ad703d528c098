/*
 * A data-free singleton state, so every reference is the same instance.
 */
package com.seldezo.ui.endshift

object IdleState : EndShiftState()
