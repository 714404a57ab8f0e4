package c3

import android.location.Location

fun interface v_2 { fun c(location: Location) }

object m {
  @JvmStatic
  fun a(location: Location) = mapOf(
    "latitude" to location.latitude, "longitude" to location.longitude, "timestamp" to location.time,
    "accuracy" to location.accuracy.toDouble(), "altitude" to location.altitude,
    "speed" to location.speed.toDouble(), "heading" to location.bearing.toDouble(),
  )
}
