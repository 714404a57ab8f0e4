// Stand-in for DataTransport's uploader and its JobScheduler-backed work scheduler.
package r3

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

class n_2(@JvmField val b: s3.d_2, @JvmField val c: JobInfoScheduler)

class JobInfoScheduler(private val context: Context) {
  /** Schedules an upload job for the transport context, backing off with the attempt number. */
  fun b(transportContext: String, attempt: Int) {
    val extras = PersistableBundle().apply { putInt("attemptNumber", attempt) }
    val job = JobInfo.Builder(transportContext.hashCode(), ComponentName(context, "r3.JobInfoSchedulerService"))
      .setMinimumLatency(30_000L * attempt).setExtras(extras).build()
    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
  }
}
