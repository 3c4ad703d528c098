/*
 * Supplies the current network session from ServiceLocator, or null when there is none.
 */
package com.seldezo.platform

import com.seldezo.client.core.ClientSession

object ClientProvider : () -> ClientSession? {
	override fun invoke(): ClientSession? {
		return ServiceLocator.getNetwork()
	}
}
