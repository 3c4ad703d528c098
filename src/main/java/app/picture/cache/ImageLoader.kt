/*
 * Queues picture loads from storage by name and runs them on one worker thread. enqueue first
 * tries to fold a new request into the one in progress or into any queued request with the same
 * name, so duplicates share one load. Otherwise it queues the request and either starts a worker
 * or wakes the waiting one. The queue, current request and worker fields are guarded by lock and
 * shared with ImageLoadWorker.
 */
package app.picture.cache

import app.collections.BackgroundTask
import app.collections.PreferenceStore
import app.collections.WaitSignal
import java.lang.ref.WeakReference

class ImageLoader(private val storage: PreferenceStore) {

    internal var worker: BackgroundTask? = null
    internal var currentRequest: ImageRequest? = null

    internal val queue = ArrayList<ImageRequest>()
    internal var listenerRef: WeakReference<PictureListener>? = null
    internal var targetRef: WeakReference<Any>? = null
    internal val lock = WaitSignal()

    companion object

    /**
     * Registers one listener, held weakly, that the worker notifies for every delivered image.
     * Passing null clears it.
     */
    fun setListener(listener: PictureListener?, target: Any?) {
        listenerRef = if (listener != null) WeakReference(listener) else null
        targetRef = if (target != null) WeakReference(target) else null
    }

    fun enqueue(name: String, fileName: String, listener: PictureListener?, target: Any?) {
        val next = ImageRequest(name, fileName, storage, listener, target)
        synchronized(lock) {
            // Merging into the running request lets a late caller still receive the image that is
            // being loaded.
            if (currentRequest != null && currentRequest!!.tryMerge(next)) {
                return
            }
            for (r in queue) {
                if (r.tryMerge(next)) {
                    return
                }
            }
            queue.add(next)

            if (worker == null) {
                val w = ImageLoadWorker("picture loader", this, next)
                worker = w
                w.start()
            }
            else {
                lock.wakeAll()
            }
        }
    }
}
