package q4

import android.util.Log

/** An error with a code for the Dart side. */
open class ChannelError(val code: String?, message: String?, val details: Any?) : RuntimeException(message)

object a_2 {
  /** The error list sent back on a channel: code, message and details. */
  @JvmStatic
  fun k(error: Throwable?): ArrayList<Any?> =
    if (error is ChannelError) arrayListOf(error.code, error.message, error.details)
    else arrayListOf(error?.javaClass?.simpleName, error?.message, "Cause: ${error?.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
}
