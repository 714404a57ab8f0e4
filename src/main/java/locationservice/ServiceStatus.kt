/*
 * ServiceStatusHandler sends each usable flag as a success event on its sink.
 */
package locationservice

import channels.EventStream

fun interface ServiceStatusListener { fun onResult(usable: Boolean) }

class ServiceStatusHandler(val events: EventStream.Sink) : ServiceStatusListener {
  override fun onResult(usable: Boolean) = events.success(usable)
}
