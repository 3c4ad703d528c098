package com.seldezo.platform

/**
* Runs the owner's callback with the stored status. The owner holds the listener by a weak reference; nothing happens once it is gone.
*/
internal class LocationErrorTask( val owner: LocationTimeout, private val status: Int ) : Runnable {
  override fun run() {
	// The status is fixed at construction, so each queued run reports its own status.
	owner.listenerRef?.get()?.onError(status)
  }
}
