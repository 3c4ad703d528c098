/*
 * Narrows CacheListener to the type that PendingCacheLookup holds weakly. It redeclares the same
 * two callbacks and adds no others.
 */
package app.picture.cache

interface ContactCacheListener : CacheListener {
    override fun onMiss(target: Any?, contactName: String, kind: Int)
    override fun onHit(target: Any?, contactName: String, kind: Int, contact: Contact)
}
