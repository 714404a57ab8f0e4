package n8

import android.content.Context
import app.AppInstance
import app.dispatch.MultiCallbackHandler
import com.google.android.gms.tasks.TaskCompletionSource

class f_2 {
  interface b_2

  class e_2(val apiKey: String?, val appId: String?, val messagingSenderId: String?, val projectId: String?)

  interface g_2<T> {
    fun a(value: T?)
    fun b(error: Throwable?)
  }
}

/** The core plugin: answers the Dart side's Firebase app calls. */
open class b_2(val context: Context) : f_2.b_2 {
  fun appToMap(app: AppInstance) = mapOf("name" to app.name, "options" to app.options)

  companion object {
    /** Answers [result] when [source] completes. */
    @JvmStatic
    fun b(source: TaskCompletionSource<Any?>, result: f_2.g_2<Any?>) {
      source.task.addOnCompleteListener(MultiCallbackHandler(result, 0))
    }
  }
}

/** Replies a success as a list holding the value, a failure as the error list. */
open class c_2(private val wrapped: ArrayList<Any?>, private val reply: j8.a_2<Any?>) : f_2.g_2<Any?> {
  override fun a(value: Any?) {
    wrapped.add(0, value)
    reply.a(wrapped)
  }

  override fun b(error: Throwable?) = reply.a(q4.a_2.k(error))
}

open class g_2(wrapped: ArrayList<Any?>, reply: j8.a_2<Any?>) : c_2(wrapped, reply)

/** Initializes the named app from the options and completes with the app as a map. */
class a_2(private val plugin: b_2, options: f_2.e_2?, appName: String?, source: TaskCompletionSource<Any?>) :
  n1.k_2(appName, options, source, 0) {
  override fun result(): Any? {
    val options = value as f_2.e_2
    val values = mapOf("apiKey" to options.apiKey, "appId" to options.appId, "messagingSenderId" to options.messagingSenderId, "projectId" to options.projectId)
    return plugin.appToMap(AppInstance.initializeApp(plugin.context, name!!, values))
  }
}
