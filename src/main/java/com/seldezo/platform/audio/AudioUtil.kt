/*
 * Class with only a private constructor, so no outside code can instantiate it.
 */
package com.seldezo.platform.audio

class AudioUtil private constructor()
