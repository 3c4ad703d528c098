/*
 * Runs a background loop that takes requests from the owning ImageLoader's queue one at a time.
 * Under the loader's lock it removes each request and marks it current. It loads the image outside
 * the lock, then clears the current slot before delivery. When the queue stays empty through a
 * wait of up to five seconds, the worker sets the loader's worker field to null and exits, so the
 * next enqueue starts a new one.
 */
package app.picture.cache

import app.collections.BackgroundTask

class ImageLoadWorker internal constructor(name: String, private val owner: ImageLoader, request: ImageRequest) : BackgroundTask(name) {

    override fun execute() {
        while (true) {
            var request: ImageRequest? = null
            synchronized(owner.lock) {
                if (owner.queue.isNotEmpty()) {
                    request = owner.queue.removeAt(0)
                    owner.currentRequest = request
                }
            }
            if (request != null) {
                val image = request!!.loadImage()

                val listenerRef = owner.listenerRef
                var missing = false
                synchronized(owner.lock) {
                    // If currentRequest was already null when loading finished, the result counts
                    // as unwanted and is not delivered.
                    if (owner.currentRequest != null) {
                        missing = false
                    }
                    else {
                        missing = true
                    }
                    owner.currentRequest = null
                }

                if (!missing) {
                    request!!.deliver(image)

                    val listener = if (listenerRef == null) null else listenerRef!!.get()
                    if (listener != null) {
                        // Besides the request's own listeners, the listener registered with
                        // setListener hears every delivered image, always with kind 0.
                        listener.onPictureLoaded(if (owner.targetRef == null) null else owner.targetRef!!.get(), 0, request!!.name, image)
                    }

                    // Drops the reference that loadImage acquired, after all listeners have seen
                    // the image.
                    image.release()
                }
            }

            synchronized(owner.lock) {
                if (owner.queue.isEmpty()) {
                    // Give new requests up to 5 seconds to arrive before the worker exits
                    owner.lock.awaitSignal(5000)
                    // The queue is checked again after the wait, and the worker exits only if
                    // nothing arrived. It sets owner.worker to null while still holding the lock,
                    // so enqueue then sees null and starts a new worker.
                    if (owner.queue.isEmpty()) {
                        owner.worker = null
                        return
                    }
                }
            }
        }
    }
}
