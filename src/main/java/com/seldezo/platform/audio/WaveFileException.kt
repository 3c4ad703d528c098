package com.seldezo.platform.audio

/** A wave file that cannot be opened or read. */
class WaveFileException(val file: WaveFileImpl?, message: String) : Exception(message)
