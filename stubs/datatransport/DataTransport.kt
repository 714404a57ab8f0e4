// Stand-in for DataTransport: its synchronization guard, its event store (pending events by
// transport context, each with an expiry time) and the JobScheduler-backed upload scheduling.
package datatransport

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

interface SynchronizationGuard {
  fun interface CriticalSection<T> { fun execute(): T }
}

class EventStore {
  private val events = ArrayList<Pair<String, Long>>()

  fun persist(transportContext: String, expiresAt: Long) = synchronized(events) { events.add(transportContext to expiresAt) }

  fun loadActiveContexts() = synchronized(events) { events.map { it.first }.distinct() }

  /** Drops the expired events and returns how many were dropped. */
  fun cleanUp() = synchronized(events) {
    val now = System.currentTimeMillis()
    val before = events.size
    events.removeAll { it.second <= now }
    before - events.size
  }
}

class WorkInitializer(val store: EventStore, val scheduler: JobInfoScheduler)

class JobInfoScheduler(private val context: Context) {
  /** Schedules an upload job for the transport context, backing off with the attempt number. */
  fun schedule(transportContext: String, attempt: Int) {
    val extras = PersistableBundle().apply { putInt("attemptNumber", attempt) }
    val job = JobInfo.Builder(transportContext.hashCode(), ComponentName(context, "datatransport.JobInfoSchedulerService"))
      .setMinimumLatency(30_000L * attempt).setExtras(extras).build()
    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
  }
}
