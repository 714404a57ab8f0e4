package locationservice

import channels.EventStream

fun interface ServiceStatusListener { fun onResult(usable: Boolean) }

/** Sends whether location services are usable to the Dart side's events. */
class ServiceStatusHandler(val events: EventStream.Sink) : ServiceStatusListener {
  override fun onResult(usable: Boolean) = events.success(usable)
}
