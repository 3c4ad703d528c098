package com.seldezo.ui.settings.notifications

/**
 * An icon state that represents the absence of an icon.
 */
object EmptyIconState : IconState(false)
