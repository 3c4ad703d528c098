/*
 * Reads one named picture from storage and keeps a chain of other requests for the same name.
 * tryMerge links those duplicates through pendingRequest. deliver passes the loaded image down
 * that chain before calling this request's own listener, so one load serves every caller.
 */
package app.picture.cache

import app.collections.PreferenceStore
import app.collections.StringUtils
import com.seldezo.platform.DrawableHolder
import com.seldezo.platform.TimeUtils
import java.lang.ref.WeakReference

class ImageRequest(val name: String, private val fileName: String, private val storage: PreferenceStore, listener: PictureListener?, target: Any?) {

    private val listenerRef: WeakReference<PictureListener>? = if (listener == null) null else WeakReference(listener)
    private val targetRef: WeakReference<Any>? = if (target == null) null else WeakReference(target)
    private var pendingRequest: ImageRequest? = null

    fun loadImage(): RefCounted {
        // Missing data yields an empty RefCounted instead of null. Found data is wrapped, labelled
        // with the name and the load time, and acquired once for the caller to release.
        val data = storage.getBytes(fileName)
        if (data != null) {
            val drawable = DrawableHolder(data)
            val image = RefCounted(drawable, "account " + name, TimeUtils.getElapsedMillis())
            image.acquire()
            return image
        }
        return RefCounted()
    }

    fun tryMerge(request: ImageRequest): Boolean {
        // Names must compare equal under compareText, and a merged request goes to the end of the
        // chain. For example, A merging B and then C gives A->B->C.
        if (StringUtils.compareText(request.name, name) != 0) {
            return false
        }

        if (pendingRequest == null) {
            pendingRequest = request
        }
        else {
            pendingRequest!!.tryMerge(request)
        }
        return true
    }

    fun deliver(image: RefCounted) {
        val listener = if (listenerRef == null) null else listenerRef!!.get()
        val target = if (targetRef == null) null else targetRef!!.get()
        // Chained requests are notified first, starting from the next one, and this request's
        // listener last. Each listener gets kind 0.
        if (pendingRequest != null) {
            pendingRequest!!.deliver(image)
        }
        if (listener != null) {
            listener.onPictureLoaded(target, 0, name, image)
        }
    }
}
