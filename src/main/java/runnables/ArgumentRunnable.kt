package runnables

import com.google.android.gms.tasks.TaskCompletionSource

class ArgumentRunnable(name: String?, kind: Int, source: TaskCompletionSource<Any?>) : n1.k_2(name, null, source, kind)
