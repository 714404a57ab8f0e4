// Stand-in for AndroidX's ContextCompat.
package y

import android.content.Context

object a_2 {
  fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
