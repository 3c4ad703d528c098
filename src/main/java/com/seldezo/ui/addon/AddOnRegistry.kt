/*
 * Declares the contract for adding, removing and looking up add-ons by type.
 */
package com.seldezo.ui.addon

interface AddOnRegistry {
    fun addAddOn(addOn: AddOn)
    fun removeAddOn(addOn: AddOn)
    fun getAddOns(type: AddOnType): List<AddOn>
}
