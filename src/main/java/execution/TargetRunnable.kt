/*
 * An AppRunnable with no app name, so only kind 11 completes with a result.
 */
package execution

import com.google.android.gms.tasks.TaskCompletionSource
import runnables.AppRunnable

class TargetRunnable(kind: Int, target: Any?, source: TaskCompletionSource<Any?>) : AppRunnable(null, target, source, kind)
