/*
 * Runs a Callable on an executor and then, on the same thread, hands its finished future to the
 * callback. onDone therefore never sees a running task, and a failure of the work sits in the
 * future instead of being thrown. VoidReply sends a valueless success.
 */
package background

import channels.Reply
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListenableFutureTask
import corehost.AppResultAdapter
import errors.ChannelError
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A runner built without an executor gets its own single thread.
 */
class BackgroundRunner(private val executor: Executor = Executors.newSingleThreadExecutor()) {
  fun interface Callback { fun onDone(future: ListenableFuture<*>) }

  fun <T> run(work: Callable<T>, callback: Callback) {
    val future = ListenableFutureTask.create(work)
    executor.execute {
      future.run()
      callback.onDone(future)
    }
  }
}

interface VoidResult {
  fun success()
  fun error(error: Throwable?)
}

class BackgroundError(code: String, message: String?) : ChannelError(code, message, null)

/** Replies a void success as [null], a failure as the error list. */
class VoidReply(wrapped: ArrayList<Any?>, reply: Reply) : AppResultAdapter(wrapped, reply), VoidResult {
  override fun success() = success(null)
}
