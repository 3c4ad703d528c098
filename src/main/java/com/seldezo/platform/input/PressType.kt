package com.seldezo.platform.input

// Describes a type of button interaction event (press, release, tap, etc.).
enum class PressType {
    // A button was pressed.
    PRESSED,
    // A button was released.
    RELEASED,
    // A button was tapped.
    TAPPED,
    // A button was tapped twice.
    DOUBLE_TAPPED,
    // The press type is unchanged.
    UNCHANGED,
}
