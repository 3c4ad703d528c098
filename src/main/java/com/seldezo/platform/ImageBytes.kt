package com.seldezo.platform

/** An image given as encoded bytes (a new profile picture), decoded into a [DrawableHolder]. */
typealias ImageBytes = DrawableHolder
