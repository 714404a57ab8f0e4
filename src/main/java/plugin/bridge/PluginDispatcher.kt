/*
 * Routes callbacks from several plugin and platform interfaces through one class whose behaviour
 * depends on a constructor-supplied target object and an integer kind. Each overridden method
 * casts target to the type it expects, so a dispatcher only works for the interfaces that match
 * the target it was built with. Methods that take part in more than one role, such as
 * onMethodCall, onComplete and createComponent, switch on kind to pick a branch. The other methods
 * ignore kind entirely. Channel replies are sent either at once as a one-element list or through
 * an adapter or callback that wraps the Reply.
 */
package plugin.bridge

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient

import androidx.lifecycle.Observer

import app.AppInstance

import channels.EventStream
import channels.MessageChannel
import channels.Reply

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging

import components.ComponentLookup
import components.ExecutorKey
import components.InstanceFactory

import config.ConfigUpdate

import connection.ConnectionController

import contracts.PickMediaContract
import contracts.PickMultipleMediaContract

import corehost.AppResultAdapter
import corehost.CoreMessages
import corehost.CorePlugin
import corehost.CoreResultAdapter

import errors.ErrorWrapper

import execution.TargetRunnable

import fcm.PushMessage
import fcm.TopicOperation
import fcm.TopicSubscriber
import fcm.WakefulIntentHelper

import geolocation.ErrorCallback
import geolocation.LocationErrorCode

import heartbeat.HeartbeatConsumer
import heartbeat.HeartbeatTracker

import hostapi.GeneratedApi
import hostapi.HostApiImpl

import imagepicker.ImagePickerDelegate
import imagepicker.ImagePickerPlugin
import imagepicker.PickerLimits
import imagepicker.PickerMessages
import imagepicker.PickerResult

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

import jobs.JobHolder

import locationservice.ServiceStatusHandler
import locationservice.ServiceStatusListener

import locationsettings.SettingsResponse

import mediarequest.MediaRequest

import messagingplugin.MessageConverter
import messagingplugin.MessagingPlugin

import platform.PlatformHost

import runnables.ArgumentRunnable

import services.ServiceClient

import styling.StyledComponent

import ui.Controller

import useragent.UserAgentSource

import viewfilter.ViewFilter

import webview.RemoveCookiesCallback
import webview.ReplyCallback
import webview.WebViewClientApi
import webview.WebViewClientApiImpl

/** Implements several callback interfaces; [kind] selects the behaviour used for [target]. */
class PluginDispatcher(
  val target: Any?,
  val kind: Int,
) :
  ErrorCallback,
  OnCompleteListener<Any?>,
  ViewFilter.Matcher,
  OnSuccessListener<Any?>,
  SuccessContinuation<Any?, Void>,
  ServiceClient.Listener,
  PlatformHost.Callback,
  MessageChannel.MessageHandler,
  Observer<Any?>,
  HostApiImpl.Callback,
  Controller.Listener,
  InstanceFactory {

  override fun onError(error: LocationErrorCode) {
    (target as EventStream.Sink).sendError(error.toString(), error.description())
  }

  /**
   * Kind 0 returns target unchanged as the instance. Any other kind treats target as an
   * ExecutorKey and builds a HeartbeatTracker from the container's context, app instance key,
   * every registered HeartbeatConsumer, a user-agent provider and the executor qualified by that
   * key.
   */
  override fun createComponent(container: ComponentLookup): Any? = when (kind) {
    0 -> target
    else -> {
      val executorKey = target as ExecutorKey
      HeartbeatTracker(
        container.get(Context::class.java),
        container.get(AppInstance::class.java).instanceKey(),
        container.getAll(HeartbeatConsumer::class.java),
        container.getProvider(UserAgentSource::class.java),
        container.getQualified(executorKey) as Executor,
      )
    }
  }

  override fun matchesAnyClass(imageView: View): Boolean {
    // An empty array matches nothing, so any() returns false.
    val classes = target as Array<Class<*>>
    return classes.any { it.isInstance(imageView) }
  }

  override fun dispose(): Any? {
    (target as JobHolder).job.release()
    return null
  }

  /**
   * Channel handler for several host APIs. The kind chosen at construction decides how call is
   * decoded and how the Reply is answered; unmatched kinds fall through to the web view client
   * branch.
   */
  override fun onMethodCall(call: Any?, result: Reply) {
    when (kind) {
      9 -> {
        // The reply list and Reply are wrapped in an adapter, the work runs on the cached thread
        // pool, and CorePlugin.listenToResponse is given the completion source and the adapter.
        val reply = ArrayList<Any?>()
        val id = (call as ArrayList<*>)[0] as String
        val wrapped = AppResultAdapter(reply, result)
        val source = TaskCompletionSource<Any?>()
        FlutterFirebasePlugin.cachedThreadPool.execute(ArgumentRunnable(id, 18, source))
        CorePlugin.listenToResponse(source, wrapped)
      }
      10 -> {
        val reply = ArrayList<Any?>()
        val wrapped = CoreResultAdapter(reply, result)
        val plugin = (target as CoreMessages.CoreHostApi) as CorePlugin
        val source = TaskCompletionSource<Any?>()
        FlutterFirebasePlugin.cachedThreadPool.execute(TargetRunnable(11, plugin, source))
        CorePlugin.listenToResponse(source, wrapped)
      }
      13 -> {
        // Image or video picking: a missing delegate or a rejected pending call ends with an
        // error, and only the final branch launches an activity.
        val dispatcher = target as PickerMessages.PickerHostApi
        val reply = ArrayList<Any?>()
        val args = call as ArrayList<*>
        val generalOptions = args[0] as PickerMessages.GeneralOptions
        val options = args[1] as PickerMessages.MediaOptions
        val wrapped = PickerResult(reply, result)
        val delegate = (dispatcher as ImagePickerPlugin).getDelegate()
        if (delegate == null) {
          wrapped.error(PickerMessages.PickerError("no_activity", "image_picker plugin requires a foreground activity."))
        } else if (!delegate.setPendingCall(generalOptions.settings, null, wrapped)) {
          ImagePickerDelegate.finishWithAlreadyActiveError(wrapped)
        } else {
          val usePhotoPicker = options.usePhotoPicker
          val activity = delegate.activity
          val intent: Intent
          if (usePhotoPicker) {
            val allowMultiple = options.allowMultiple
            val filter = PickMediaContract.MediaFilter.IMAGE_AND_VIDEO
            if (allowMultiple) {
              // With multiple selection, the item limit comes from PickerLimits.maxItems(options)
              // and is passed to the multi-pick contract; single pick uses PickMediaContract with
              // the same image-and-video filter.
              val maxItems = PickerLimits.maxItems(options)
              val contract = PickMultipleMediaContract(maxItems)
              val request = MediaRequest()
              request.mediaType = filter
              intent = contract.createIntent(activity, request)
            } else {
              val contract = PickMediaContract()
              val request = MediaRequest()
              request.mediaType = filter
              intent = contract.createIntent(activity, request)
            }
          } else {
            intent = Intent("android.intent.action.GET_CONTENT")
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*", "image/*"))
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", options.allowMultiple)
          }
          activity.startActivityForResult(intent, 2347)
        }
      }
      14 -> {
        val dispatcher = target as GeneratedApi.HostApi
        val reply = ArrayList<Any?>()
        val args = call as ArrayList<*>
        val name = args[0] as String?
        val enabled = args[1] as Boolean?
        val settings = args[2] as GeneratedApi.Settings?
        val options = args[3] as GeneratedApi.Options?
        try {
          // On success, slot 0 holds the handler's return value; on any Throwable the wrapped
          // error list is appended instead. In both cases exactly one reply is sent below.
          reply.add(0, (dispatcher as HostApiImpl).handle(name, enabled, settings, options))
        } catch (exc: Throwable) {
          reply.addAll(GeneratedApi.wrapError(exc))
        }
        result.reply(reply)
      }
      16 -> {
        val args = call as List<*>
        val manager = args[0] as CookieManager
        val wrapped = ReplyCallback(result)
        // Nothing is replied here; the Reply is handed, wrapped, to the cookie removal callback.
        manager.removeAllCookies(RemoveCookiesCallback(wrapped))
      }
      17 -> {
        val args = call as List<*>
        val callback = args[0] as WebChromeClient.CustomViewCallback
        // In kinds 17 to 19, success replies with a list holding only null, and a thrown Throwable
        // is turned into ErrorWrapper's error list.
        val response: List<Any?> = try {
          callback.onCustomViewHidden()
          listOf(null)
        } catch (exc: Throwable) {
          ErrorWrapper.wrapError(exc)
        }
        result.reply(response)
      }
      18 -> {
        val args = call as List<*>
        val handler = args[0] as HttpAuthHandler
        val response: List<Any?> = try {
          handler.cancel()
          listOf(null)
        } catch (exc: Throwable) {
          ErrorWrapper.wrapError(exc)
        }
        result.reply(response)
      }
      19 -> {
        val args = call as List<*>
        val webView = args[0] as View
        val x = args[1] as Long
        val y = args[2] as Long
        val response: List<Any?> = try {
          // The Long to Int conversion keeps only the low 32 bits, so 4294967396 becomes 100.
          webView.scrollTo(x.toInt(), y.toInt())
          listOf(null)
        } catch (exc: Throwable) {
          ErrorWrapper.wrapError(exc)
        }
        result.reply(response)
      }
      else -> {
        val dispatcher = target as WebViewClientApi
        val args = call as List<*>
        // The Long identifier is the key under which the new client is registered as a
        // Dart-created instance.
        val identifier = args[0] as Long
        val response: List<Any?> = try {
          val impl = dispatcher as WebViewClientApiImpl
          val instanceManager = impl.registrar.instanceManager
          // API 24+ gets the newer client implementation.
          instanceManager.addDartCreatedInstance(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) WebViewClientApiImpl.ModernClient(impl) else WebViewClientApiImpl.CompatClient(impl),
            identifier,
          )
          listOf(null)
        } catch (exc: Throwable) {
          ErrorWrapper.wrapError(exc)
        }
        result.reply(response)
      }
    }
  }

  /**
   * Each observed PushMessage is converted to a map and sent over the plugin's channel with no
   * result callback.
   */
  override fun onChanged(value: Any?) {
    val plugin = target as MessagingPlugin
    val content = MessageConverter.toMap(value as PushMessage)
    plugin.channel.invokeMethod("Messaging#onMessage", content, null)
  }

  override fun onComplete(task: Task<Any?>) {
    when (kind) {
      1 -> {
        val requester = target as ServiceStatusListener
        val successful = task.isSuccessful
        val err = LocationErrorCode.locationServicesDisabled
        if (!successful) {
          (requester as ServiceStatusHandler).events.error(null, err.toString(), err.description())
          return
        }
        val response = task.result as SettingsResponse?
        if (response != null) {
          val settings = response.result.states
          (requester as ServiceStatusHandler).onResult(settings?.locationUsable == true || settings?.networkLocationUsable == true)
        } else {
          (requester as ServiceStatusHandler).events.error(null, err.toString(), err.description())
        }
      }
      5 -> {
        WakefulIntentHelper.completeIntent(target as Intent)
      }
      6 -> {
        (target as ScheduledFuture<*>).cancel(false)
      }
      else -> {
        val channelState = target as ConnectionController.Session
        if (task.isSuccessful) {
          val callback = channelState.pending.disconnectCallback
          // If the disconnect callback is null, requireNonNull throws here, before complete() runs
          // and before pending is cleared.
          Objects.requireNonNull(callback)
          callback.complete()
          channelState.pending = null
        } else {
          // On failure, pending is kept and only a status event is sent.
          channelState.sendEvent("status", "Failed to disconnect.")
        }
      }
    }
  }

  /**
   * Runs when the subscriber task succeeds and schedules a sync only if auto-init ends up enabled.
   */
  override fun onSuccess(result: Any?) {
    val firebaseMessaging = target as FirebaseMessaging
    val subscriber = result as TopicSubscriber
    val autoInit = firebaseMessaging.autoInit
    // Sync only while auto-init is enabled.
    val enabled = synchronized(autoInit) {
      autoInit.initialize()
      // An unset auto-init flag falls back to the app's default for data collection.
      autoInit.autoInitEnabled ?: firebaseMessaging.app.isDataCollectionDefaultEnabled()
    }
    if (enabled) {
      subscriber.scheduleSync()
    }
  }

  /**
   * Queues the topic operation in the subscriber's store, registers a completion source for it,
   * schedules a sync and returns that source's task.
   */
  override fun then(value: Any?): Task<Void> {
    val topic = target as String
    val subscriber = value as TopicSubscriber
    val operation = TopicOperation("U", topic)
    val store = subscriber.store
    synchronized(store) {
      // The queue is shared, so the add is made while holding the store's lock.
      store.queue.add(operation.serialized)
    }
    val taskCompletionSource = TaskCompletionSource<Void>()
    // The pending task is registered before scheduleSync, so a sync started by that call already
    // has a source it can complete for this operation.
    subscriber.addPendingTask(operation, taskCompletionSource)
    val task = taskCompletionSource.task
    return task.also {
      subscriber.scheduleSync()
    }
  }

  override fun onConfigChanged(configUpdate: ConfigUpdate) {
    // Only the target's type is checked here.
    target as StyledComponent
  }
}
