package execution

import com.google.android.gms.tasks.TaskCompletionSource

class TargetRunnable(kind: Int, target: Any?, source: TaskCompletionSource<Any?>) : n1.k_2(null, target, source, kind)
