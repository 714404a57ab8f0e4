package geolocation

enum class LocationErrorCode(private val text: String) {
  errorWhileAcquiringPosition("An unexpected error occurred while trying to acquire the device's position."),
  locationServicesDisabled("Location services are disabled. To receive location updates the location services should be enabled.");

  fun description() = text
}

fun interface ErrorCallback { fun onError(error: LocationErrorCode) }
