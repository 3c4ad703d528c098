/*
 * Display states that setState maps to a text colour and background; TALKING also makes
 * sendIfTalking send a tap.
 */
package com.seldezo.ui.overlay

enum class OverlayState {
    RECEIVING, TALKING, RESTING
}
