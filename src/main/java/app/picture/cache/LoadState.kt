/*
 * Possible values of a ContactLoad's state field, which starts as IDLE.
 */
package app.picture.cache

enum class LoadState private constructor() {
    IDLE,
    WORKING,
    COMPLETE
}
