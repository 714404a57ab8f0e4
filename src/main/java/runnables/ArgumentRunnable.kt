/*
 * An AppRunnable carrying a name and kind but no value, so kind 2 passes null to
 * setAutomaticDataCollectionEnabled.
 */
package runnables

import com.google.android.gms.tasks.TaskCompletionSource

class ArgumentRunnable(name: String?, kind: Int, source: TaskCompletionSource<Any?>) : AppRunnable(name, null, source, kind)
