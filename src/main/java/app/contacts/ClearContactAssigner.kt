/*
 * Visitor that unlocks each contact item it is dispatched to.
 */
package app.contacts

internal object ClearContactAssigner : Visitor {

    override fun dispatch(item: ContactItem) {
        item.locked = false
    }

}
