// Stand-in for Firebase Messaging's service connection: a bind request waiting for its service.
package q6

import com.google.android.gms.tasks.TaskCompletionSource

class l0_2 {
  class a_2 { @JvmField val b = TaskCompletionSource<Void>() }
}
