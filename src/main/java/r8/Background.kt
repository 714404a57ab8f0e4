package r8

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs work in the background and hands the finished future to a callback. */
class a_2(private val executor: Executor = Executors.newSingleThreadExecutor()) {
  fun interface a_3 { fun b(future: l5.e_2<*>) }

  fun <T> a(work: Callable<T>, callback: a_3) {
    val future = l5.e_2(work)
    executor.execute {
      future.run()
      callback.b(future)
    }
  }
}

class f_2 {
  interface h_2 {
    fun success()
    fun error(error: Throwable?)
  }

  class a_2(code: String, message: String?) : errors.ChannelError(code, message, null)

  /** Replies a void success as [null], a failure as the error list. */
  class VoidResult(wrapped: ArrayList<Any?>, reply: channels.Reply) : corehost.AppResultAdapter(wrapped, reply), h_2 {
    override fun success() = success(null)
  }
}
