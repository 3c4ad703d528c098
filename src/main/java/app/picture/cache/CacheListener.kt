/*
 * Callbacks for a profile cache lookup: onHit carries the Contact that was found, and onMiss
 * reports that none exists for that name and kind.
 */
package app.picture.cache

interface CacheListener {
    fun onHit(target: Any?, contactName: String, kind: Int, contact: Contact)
    fun onMiss(target: Any?, contactName: String, kind: Int)
}
