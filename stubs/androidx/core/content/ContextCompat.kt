// Stand-in for AndroidX's ContextCompat.
package androidx.core.content

import android.content.Context

object ContextCompat {
  fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
