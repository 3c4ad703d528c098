/*
 * Setters taking one listener for each kind of view event. Each parameter may be null.
 */
package com.seldezo.ui.viewevents

interface ViewEventRegistry {
    fun setAttachEvents(listener: ViewAttachListener?)

    fun setVisibilityEvents(listener: ViewVisibilityListener?)

    fun setSizeEvents(listener: ViewSizeListener?)

    fun setLayoutEvents(listener: ViewLayoutListener?)
}
