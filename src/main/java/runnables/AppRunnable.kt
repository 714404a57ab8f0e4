package runnables

import app.AppInstance
import com.google.android.gms.tasks.TaskCompletionSource
import corehost.CorePlugin

/**
 * One Firebase app call run on the pool: kind 2 sets the named app's automatic data collection,
 * 11 lists every app, 18 deletes the named app. [source] completes with the result or the failure.
 */
open class AppRunnable(val name: String?, val value: Any?, val source: TaskCompletionSource<Any?>, val kind: Int) : Runnable {
  override fun run() {
    try {
      source.setResult(result())
    } catch (e: Exception) {
      source.setException(e)
    }
  }

  open fun result(): Any? {
    // Kind 11 needs value to be the CorePlugin.
    if (kind == 11) return AppInstance.getApps().map { (value as CorePlugin).appToMap(it) }
    val app = AppInstance.getInstance(name!!)
    // Every kind other than 2 and 11 reaches the delete branch. A null name throws before either
    // branch.
    if (kind == 2) app.setAutomaticDataCollectionEnabled(value as Boolean?) else app.delete()
    return null
  }
}
