/*
 * Runs on its own thread to turn a fix into a short address through the platform Geocoder, then
 * passes coordinates, accuracy and address to SeldezoBase.dispatchEvent as a LocationResultTask.
 * The address stays null when no Geocoder is present, the lookup throws or nothing usable comes
 * back, but the result is still dispatched.
 */
package com.seldezo.platform

import android.location.Geocoder
import com.seldezo.platform.gps.GpsFix
import com.seldezo.ui.SeldezoBase

internal class LocationGeocodeTask(
        internal val manager: LocationTimeout,
        internal val fix: GpsFix): Runnable {
    override fun run() {
        val formatter = ServiceLocator.getDeviceInfo()
        val latitude = fix.latitude
        val longitude = fix.longitude
        val accuracy = fix.accuracy
        var address: String? = null
        if (Geocoder.isPresent()) {
            val g = Geocoder(SeldezoBase.getInstance())
            try {
                // At most one result is requested, and only the first one is used.
                val addresses = g.getFromLocation(fix.latitude, fix.longitude, 1)
                if (addresses != null && addresses.size > 0) {
                    val a = addresses[0]
                    val streetNumber = a.subThoroughfare
                    val streetName = a.thoroughfare
                    val cityName = a.locality
                    var addressLine = a.getAddressLine(0)
                    // Example: number "12", street "Main St", city "Springfield" gives "12 Main
                    // St", the delimiter text, then "Springfield". With no number, the leading
                    // part is empty. With no street or no city, the first address line is used.
                    addressLine =
                        if (!Strings.isEmpty(streetName) && !Strings.isEmpty(cityName)) {
                            (if (Strings.isEmpty(streetNumber)) {
                                ""
                            } else {
                                "$streetNumber "
                            }) + "$streetName${formatter.formatName(
                                    "send_location_address_delimiter"
                                )}$cityName"
                        } else if (!Strings.isEmpty(addressLine)) {
                            addressLine
                        } else {
                            null
                        }
                    address = addressLine
                }
            } catch (ignored: Throwable) {
            }
        }
        SeldezoBase.getInstance().dispatchEvent(
                LocationResultTask(
                        this,
                        latitude,
                        longitude,
                        address,
                        accuracy
                )
        )
    }
}
