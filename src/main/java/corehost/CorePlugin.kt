/*
 * Message types for the Firebase core channels and the pieces that answer them. AppResultAdapter
 * turns a result into a channel reply and is the base of the other reply adapters.
 * listenToResponse attaches a MultiCallbackHandler with kind 0 around a result to a
 * TaskCompletionSource's task. InitializeAppRunnable is run like any AppRunnable: it turns
 * AppOptions into a plain map, initializes the named app and completes its source with the app's
 * map from CorePlugin.appToMap.
 */
package corehost

import android.content.Context
import app.AppInstance
import app.dispatch.MultiCallbackHandler
import channels.Reply
import com.google.android.gms.tasks.TaskCompletionSource
import errors.ErrorWrapper
import runnables.AppRunnable

class CoreMessages {
  interface CoreHostApi

  class AppOptions(val apiKey: String?, val appId: String?, val messagingSenderId: String?, val projectId: String?)

  interface Result<T> {
    fun success(value: T?)
    fun error(error: Throwable?)
  }
}

class CorePlugin(val context: Context) : CoreMessages.CoreHostApi {
  fun appToMap(app: AppInstance) = mapOf("name" to app.name, "options" to app.options)

  companion object {
    fun listenToResponse(source: TaskCompletionSource<Any?>, result: CoreMessages.Result<Any?>) {
      source.task.addOnCompleteListener(MultiCallbackHandler(result, 0))
    }
  }
}

/** Replies a success as a list holding the value, a failure as the error list. */
open class AppResultAdapter(private val wrapped: ArrayList<Any?>, private val reply: Reply) : CoreMessages.Result<Any?> {
  override fun success(value: Any?) {
    // Inserting at index 0 puts the value first, so an empty list becomes [value].
    wrapped.add(0, value)
    reply.reply(wrapped)
  }

  override fun error(error: Throwable?) = reply.reply(ErrorWrapper.wrapError(error))
}

class CoreResultAdapter(reply: ArrayList<Any?>, result: Reply) : AppResultAdapter(reply, result)

class InitializeAppRunnable(private val plugin: CorePlugin, options: CoreMessages.AppOptions?, appName: String?, source: TaskCompletionSource<Any?>) :
  AppRunnable(appName, options, source, 0) {
  override fun result(): Any? {
    // A missing name or options throws here, and AppRunnable.run completes the source with that
    // exception.
    val options = value as CoreMessages.AppOptions
    val values = mapOf("apiKey" to options.apiKey, "appId" to options.appId, "messagingSenderId" to options.messagingSenderId, "projectId" to options.projectId)
    return plugin.appToMap(AppInstance.initializeApp(plugin.context, name!!, values))
  }
}
