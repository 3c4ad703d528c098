/*
 * An item with a name and a display title, and each implementer must override toString.
 */
package com.seldezo.client.core

interface NamedItem {
	val name: String
	val title: String

	override fun toString(): String
}
