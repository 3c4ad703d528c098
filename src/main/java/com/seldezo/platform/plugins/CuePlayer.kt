package com.seldezo.platform.plugins

/** Plays one short cue for a plug-in (see PlugInEnvironment.cuePlayer). */
fun interface CuePlayer {
    fun play()
}
