package com.seldezo.ui.endshift

/**
 * A shift to start: the name the user works under and the profile picture taken for it, as a
 * small and a large JPEG (both null without a picture).
 */
class Shift(val name: String, val smallImage: ByteArray?, val largeImage: ByteArray?)
