// Stand-in for DataTransport's event store: pending events by transport context, each with an expiry time.
package s3

class d_2 {
  private val events = ArrayList<Pair<String, Long>>()

  fun persist(transportContext: String, expiresAt: Long) = synchronized(events) { events.add(transportContext to expiresAt) }

  /** The transport contexts that have pending events. */
  fun t() = synchronized(events) { events.map { it.first }.distinct() }

  /** Drops the expired events and returns how many were dropped. */
  fun a() = synchronized(events) {
    val now = System.currentTimeMillis()
    val before = events.size
    events.removeAll { it.second <= now }
    before - events.size
  }
}
