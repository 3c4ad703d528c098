package com.seldezo.platform

/**
* Runs the owner's callback with the stored index. The owner holds the listener by a weak reference; nothing happens once it is gone.
*/
internal class LocationErrorTask( val owner: LocationTimeout, private val index: Int ) : Runnable {
  override fun run() {
	// The index is fixed at construction, so each queued run reports its own slot.
	owner.listenerRef?.get()?.onError(index)
  }
}
