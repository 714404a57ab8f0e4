package errors

import android.util.Log

/**
 * Code, message and details go out as they are in the error list.
 */
open class ChannelError(val code: String?, message: String?, val details: Any?) : RuntimeException(message)

/**
 * Any other throwable reports its simple class name as the code, e.g. "IllegalStateException". A
 * null error gives null code and message.
 */
object ErrorWrapper {
  /** The error list sent back on a channel: code, message and details. */
  fun wrapError(error: Throwable?): ArrayList<Any?> =
    if (error is ChannelError) arrayListOf(error.code, error.message, error.details)
    else arrayListOf(error?.javaClass?.simpleName, error?.message, "Cause: ${error?.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
}
