/*
 * Receives the outcome of a picture load: either a miss, with a name that may be null, or the
 * loaded image as a RefCounted.
 */
package app.picture.cache

interface PictureListener {
    fun onPictureMiss(target: Any?, kind: Int, contactName: String?)
    fun onPictureLoaded(target: Any?, kind: Int, contactName: String, image: RefCounted)
}
