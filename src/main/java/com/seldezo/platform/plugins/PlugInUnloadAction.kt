package com.seldezo.platform.plugins

import kotlin.jvm.internal.Ref

// Counts down the pending plug-ins and runs the callback once the last one is done.
internal class PlugInUnloadAction(private val owner: PluginManager, private val remaining: Ref.IntRef, private val onLastDone: () -> Unit) : () -> Unit {
   override fun invoke() {
      complete()
   }

   internal fun complete() {
      // Decrementing under the owner's lock gives each concurrent completion a distinct count.
      val left = synchronized(owner.lock) {
         --remaining.element
      }
      owner.onPluginStarted(left)

      // Only the call that brings the count to zero runs the callback; later calls go below zero
      // and skip it.
      if (left == 0) {
         onLastDone()
      }
   }
}
