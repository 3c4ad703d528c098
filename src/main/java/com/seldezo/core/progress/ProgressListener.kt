package com.seldezo.core.progress

/** Told when a piece of work has finished, with its progress counts. */
interface ProgressListener {
    fun onFinished(inprogress: Int, progress: Int)
}
