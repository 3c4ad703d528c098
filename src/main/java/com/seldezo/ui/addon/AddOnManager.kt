/*
 * Keeps registered add-ons in one list and locks that list for every add, remove and lookup.
 * getAddOns copies the matches of a type into a new list, so callers iterate without holding the
 * lock.
 */
package com.seldezo.ui.addon

class AddOnManager : AddOnRegistry {
    private val addOns = ArrayList<AddOn>()

    override fun removeAddOn(addOn: AddOn) {
        synchronized(addOns) { addOns.remove(addOn) }
    }

    override fun addAddOn(addOn: AddOn) {
        synchronized(addOns) { addOns.add(addOn) }
    }

    override fun getAddOns(type: AddOnType): List<AddOn> {
        val result = ArrayList<AddOn>()
        synchronized(addOns) {
            for (a in addOns) {
                if (a.type == type) {
                    result.add(a)
                }
            }
        }
        return result
    }
}
