/*
 * Defers a profile cache lookup for one contact name, network and kind until deliver is called
 * with the cache. If the cancel flag is unset and the weakly held listener still exists, it loads
 * the profile and reports a hit or a miss. It then drops its references, so later calls do
 * nothing.
 */
package app.picture.cache

import app.collections.FlagHolder
import java.lang.ref.WeakReference

class PendingCacheLookup(private val contactName: String, private val network: String, private val kind: Int, events: ContactCacheListener?, target: Any?, private val cancelToken: FlagHolder?) {

    private var eventsRef: WeakReference<ContactCacheListener>? = if (events != null) WeakReference(events) else null
    private var targetRef: WeakReference<Any>? = if (target != null) WeakReference(target) else null

    fun deliver(cache: DiskProfileCache) {
        // The flag is checked before the lookup, so when it is set, loadProfile is not called at
        // all.
        if (cancelToken == null || cancelToken.value != true) {
            val events = if (eventsRef == null) null else eventsRef!!.get()
            if (events != null) {
                val contact = cache.loadProfile(contactName, network, kind)
                val target = if (targetRef == null) null else targetRef!!.get()
                if (contact != null) {
                    events.onHit(target, contactName, kind, contact)
                }
                else {
                    events.onMiss(target, contactName, kind)
                }
                eventsRef = null
                targetRef = null
            }
        }
    }
}
