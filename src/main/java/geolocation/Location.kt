/*
 * Location error codes with their messages, the callbacks that receive errors and position
 * updates, and the map a Location is sent as.
 */
package geolocation

import android.location.Location

enum class LocationErrorCode(private val text: String) {
  errorWhileAcquiringPosition("An unexpected error occurred while trying to acquire the device's position."),
  locationServicesDisabled("Location services are disabled. To receive location updates the location services should be enabled.");

  fun description() = text
}

fun interface ErrorCallback { fun onError(error: LocationErrorCode) }

fun interface PositionChangedCallback { fun onPositionChanged(location: Location) }

object LocationMapper {
  /**
   * Float fields are widened to Double and bearing is sent as "heading": accuracy 4f becomes 4.0.
   */
  fun toHashMap(location: Location) = mapOf(
    "latitude" to location.latitude, "longitude" to location.longitude, "timestamp" to location.time,
    "accuracy" to location.accuracy.toDouble(), "altitude" to location.altitude,
    "speed" to location.speed.toDouble(), "heading" to location.bearing.toDouble(),
  )
}
