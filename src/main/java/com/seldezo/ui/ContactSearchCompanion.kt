package com.seldezo.ui

import kotlin.jvm.internal.DefaultConstructorMarker

/** Empty holder that is created through its marker constructor. */
class ContactSearchCompanion private constructor() {
    /**
     * The marker is ignored; this only delegates to the private empty constructor.
     */
    constructor(marker: DefaultConstructorMarker?) : this()
}
