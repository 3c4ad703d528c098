package com.seldezo.platform

import app.collections.ItemList
import app.transport.ServerAddress
import com.seldezo.client.core.Logger
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's own IPv4 addresses, as [ServerAddress] entries without a port, for the
 * "location" list of a supernode subscription.
 */
object NetworkAddressResolver {
	/**
	 * Addresses of the interfaces that are up, loopback excluded. The list is read again on every
	 * call, because the device moves between networks; it is empty when nothing is found.
	 */
	@JvmStatic
	fun getLocalAddresses(): ItemList {
		val list = ObjectList()
		try {
			val interfaces = NetworkInterface.getNetworkInterfaces() ?: return list
			while (interfaces.hasMoreElements()) {
				val nif = interfaces.nextElement()
				if (!nif.isUp || nif.isLoopback) {
					continue
				}
				val addresses = nif.inetAddresses
				while (addresses.hasMoreElements()) {
					val address = addresses.nextElement()
					if (address is Inet4Address && !address.isLoopbackAddress && !address.isLinkLocalAddress) {
						val entry = ServerAddress(address.hostAddress)
						if (entry.isValid) {
							list.add(entry)
						}
					}
				}
			}
		} catch (e: Throwable) {
			Logger.logError("Failed to list the local addresses", e)
		}
		return list
	}
}
