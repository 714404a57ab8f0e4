/*
 * Bundles many unrelated callbacks into one class: each callback interface it implements casts
 * `target` to the type that callback needs and acts on it. `kind` selects the behaviour only
 * inside execute, onMethodCall and onComplete, and the other callbacks ignore it. An instance must
 * therefore be built with a `target` whose type matches both the interface it is registered under
 * and its `kind`, or the first call throws a cast exception. Channel messages arrive as positional
 * lists. The synchronous branches reply with a one-element list or a wrapped error, while the
 * Firebase, maps and image-picker branches hand a result object to work that answers later.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebStorage
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import background.*
import channels.MessageChannel
import channels.Reply
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import contracts.PickMediaContract
import contracts.PickMultipleMediaContract
import corehost.*
import datatransport.*
import errors.ErrorWrapper.wrapError
import fcm.BindRequest
import imagepicker.*
import imagepicker.PickerMessages.*
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.ExecutionException
import maps.*
import mapsdk.*
import mediarequest.MediaRequest
import pathprovider.*
import runnables.AppRunnable
import webview.*

class MultiCallbackHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : geolocation.PositionChangedCallback,
    OnFailureListener,
    SynchronizationGuard.CriticalSection<Any?>,
    OnCompleteListener<Any?>,
    OnMapEventListener,
    MessageChannel.MessageHandler,
    BackgroundRunner.Callback,
    ImagePickerDelegate.OnPathReadyListener {

    // Called with the path of a picked or captured image; resizes it according to the pending
    // call's options and then completes that call.
    override fun onPathReady(source: String) {
        val delegate = target as ImagePickerDelegate
        var arguments: ImageSelectionOptions? = null
        // Reads the pending call under the delegate's lock but copies out only its options, so the
        // resize below runs outside the lock.
        synchronized(delegate.pendingCallLock) {
            val request = delegate.pendingCall
            arguments = if (request != null) request.imageOptions else null
        }
        if (arguments != null) {
            val width = arguments.maxWidth
            val height = arguments.maxHeight
            val imageQuality = arguments.quality.toInt()
            // When the returned path equals the source, the original is kept; a null result also
            // keeps it and is passed to finishWithSuccess unchanged.
            val path = delegate.imageResizer.resizeImageIfNeeded(source, width, height, imageQuality)

            // Delete the original file if it has been scaled to a new path.
            if (path != null && path != source) {
                val original = File(source)
                original.delete()
            }
            delegate.finishWithSuccess(path)
        } else {
            // With no pending call, or a pending call without image options, the unresized source
            // path is reported.
            delegate.finishWithSuccess(source)
        }
    }

    // Completes a void callback from a finished future: get() rethrows the future's failure, which
    // is unwrapped here to its cause's message.
    override fun onDone(future: ListenableFuture<*>) {
        val callback = target as VoidResult
        try {
            future.get()
            callback.success()
        } catch (e: ExecutionException) {
            // A failure with no cause produces an error whose message is null.
            val cause = e.cause
            callback.error(BackgroundError("exception", cause?.message))
        } catch (e: InterruptedException) {
            callback.error(BackgroundError("exception", e.message))
            // Restores the interrupt flag cleared by the InterruptedException, so code further up
            // this thread still sees the interruption.
            Thread.currentThread().interrupt()
        }
    }

    // Each location update is flattened into a map and pushed to the event stream; no filtering
    // happens here.
    override fun onPositionChanged(location: Location) {
        val sink = target as channels.EventStream.Sink
        sink.success(geolocation.LocationMapper.toHashMap(location))
    }

    // Runs as the body of a SynchronizationGuard critical section and returns its value: kind 3
    // yields the event store's cleanUp result, and any other kind schedules work and yields null.
    override fun execute(): Any? {
        when (kind) {
            3 -> return (target as EventStore).cleanUp()
            else -> {
                val initializer = target as WorkInitializer
                // Every transport context with pending events is scheduled as attempt 1, one call
                // per context; with none nothing is scheduled.
                for (transportContext in initializer.store.loadActiveContexts()) {
                    initializer.scheduler.schedule(transportContext, 1)
                }
                return null
            }
        }
    }

    // Dispatches a channel message by kind; each branch reads its arguments by position, so the
    // sender's argument order must match these indices.
    override fun onMethodCall(message: Any?, reply: Reply) {
        when (kind) {
            9 -> {
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Both arguments may be null and are passed unchecked to the runnable.
                val appName = args[0] as String?
                val enabled = args[1] as Boolean?
                val result = AppResultAdapter(wrapped, reply)
                val task = TaskCompletionSource<Any?>()
                // The runnable completes `task` off the calling thread; listenToResponse receives
                // that same task together with the adapter wrapping `reply`.
                FlutterFirebasePlugin.cachedThreadPool.execute(AppRunnable(appName, enabled, task, 2))
                CorePlugin.listenToResponse(task, result)
                return
            }
            10 -> {
                val api = target as CoreMessages.CoreHostApi
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val appName = args[0] as String?
                val options = args[1] as CoreMessages.AppOptions?
                val result = CoreResultAdapter(wrapped, reply)
                val plugin = api as CorePlugin
                val task = TaskCompletionSource<Any?>()
                // Initialization runs on the shared pool against the plugin itself, using the same
                // task-and-adapter hand-off as kind 9.
                FlutterFirebasePlugin.cachedThreadPool.execute(InitializeAppRunnable(plugin, options, appName, task))
                CorePlugin.listenToResponse(task, result)
                return
            }
            12 -> {
                val api = target as MapsInitializerApi
                val wrapped = ArrayList<Any?>()
                val renderer = (message as ArrayList<*>)[0] as RendererType?
                val result = InitializerResult(wrapped, reply)
                val initializer = api as GoogleMapInitializer
                // Initialization is accepted once: it is refused when it has already finished or
                // when an earlier request is still waiting in the shared pendingResult.
                if (initializer.initialized || GoogleMapInitializer.pendingResult != null) {
                    result.error(MapsError(null, "Renderer already initialized", "Renderer initialization called multiple times"))
                    return
                } else {
                    // pendingResult is set before initialize is called, so a second request that
                    // arrives while initialization is in progress takes the error branch above.
                    GoogleMapInitializer.pendingResult = result
                    // 0 leaves the choice to the maps SDK.
                    var preferredRenderer = 0
                    if (renderer != null) {
                        // Worked mapping: ordinal 0 gives 1, ordinal 1 gives 2, and any other
                        // ordinal or a null renderer keeps 0.
                        when (renderer.ordinal) {
                            0 -> preferredRenderer = 1
                            1 -> preferredRenderer = 2
                        }
                    }
                    // No reply is sent here; the stored pendingResult is the only handle left for
                    // answering this call.
                    MapsInitializer.initialize(initializer.context, preferredRenderer, initializer)
                    return
                }
            }
            15 -> {
                val api = target as PickerHostApi
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val sourceSpec = args[0] as SourceSpecification
                val options = args[1] as ImageSelectionOptions?
                val generalOptions = args[2] as MediaOptions
                val result = PickerResult(wrapped, reply)
                val delegate = (api as ImagePickerPlugin).getDelegate()
                // Without a delegate the call fails at once and no pending call is recorded.
                if (delegate == null) {
                    result.error(PickerError("no_activity", "image_picker plugin requires a foreground activity."))
                    return
                }
                val camera = sourceSpec.camera
                if (camera != null) {
                    // Camera ordinal 1 stores 2 and every other ordinal stores 1; a null camera
                    // leaves the delegate's earlier choice in place.
                    delegate.cameraDevice = if (camera.ordinal != 1) 1 else 2
                }
                val imageOnly = PickMediaContract.MediaFilter.IMAGE_ONLY
                val activity: Activity = delegate.activity
                // Multi-select ignores sourceSpec.type, so a camera source still opens a gallery
                // picker here.
                if (generalOptions.allowMultiple) {
                    // maxItems only reaches the photo-picker contract; the GET_CONTENT intent
                    // carries no item limit.
                    val maxItems = PickerLimits.maxItems(generalOptions)
                    val usePhotoPicker = generalOptions.usePhotoPicker
                    // A false return means another pick is still in progress; that call keeps its
                    // slot and this one receives the already-active error.
                    if (!delegate.setPendingCall(options, null, result)) {
                        ImagePickerDelegate.finishWithAlreadyActiveError(result)
                        return
                    }
                    val intent: Intent
                    if (usePhotoPicker) {
                        val contract = PickMultipleMediaContract(maxItems)
                        val request = MediaRequest()
                        request.mediaType = imageOnly
                        intent = contract.createIntent(activity, request)
                    } else {
                        intent = Intent("android.intent.action.GET_CONTENT")
                        intent.type = "image/*"
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                    }
                    // The picked items come back through the activity's result callback under this
                    // request code, not through this method.
                    activity.startActivityForResult(intent, 2346)
                    return
                }
                when (sourceSpec.type.ordinal) {
                    // Ordinal 0 takes a photo with the camera, and ordinal 1 picks one image from
                    // the gallery.
                    0 -> {
                        if (!delegate.setPendingCall(options, null, result)) {
                            ImagePickerDelegate.finishWithAlreadyActiveError(result)
                            return
                        }
                        val permissionManager = delegate.permissionManager
                        if (permissionManager != null && PickerLimits.needsCameraPermission(permissionManager.activity)) {
                            // Ask for the camera permission first when it is declared but not granted.
                            if (ContextCompat.checkSelfPermission(permissionManager.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                val requested = arrayOf("android.permission.CAMERA")
                                // Returns with the pending call still recorded and no reply sent;
                                // the capture is not started from this call.
                                ActivityCompat.requestPermissions(permissionManager.activity, requested, 2345)
                                return
                            }
                        }
                        delegate.takeImageWithCamera()
                        return
                    }
                    1 -> {
                        val usePhotoPicker = generalOptions.usePhotoPicker
                        if (!delegate.setPendingCall(options, null, result)) {
                            ImagePickerDelegate.finishWithAlreadyActiveError(result)
                            return
                        }
                        val intent: Intent
                        if (usePhotoPicker) {
                            val contract = PickMediaContract()
                            val request = MediaRequest()
                            request.mediaType = imageOnly
                            intent = contract.createIntent(activity, request)
                        } else {
                            intent = Intent("android.intent.action.GET_CONTENT")
                            intent.type = "image/*"
                        }
                        // Single-image picks use a different request code from the multi-select
                        // path, so the two results can be told apart when they return.
                        activity.startActivityForResult(intent, 2342)
                        return
                    }
                }
                return
            }
            16 -> {
                val api = target as PathProviderApi
                var wrapped: ArrayList<Any?> = ArrayList()
                try {
                    // Replies with the path of the app's cache directory as the only list element.
                    wrapped.add(0, (api as PathProviderPlugin).context.cacheDir.path)
                } catch (error: Throwable) {
                    wrapped = wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            17 -> {
                val instanceManager = target as InstanceManager
                // The identifier must arrive as a Long; any other numeric type fails the cast.
                val identifier = (message as List<*>)[0] as Long
                val wrapped: List<Any?> = try {
                    // The instance is removed from the instance manager before destroy is called,
                    // and its weak reference is dropped afterwards, so later lookups by this
                    // identifier find nothing.
                    instanceManager.releaseAllFinalizedInstances()
                    val releasedInstance = instanceManager.remove(identifier)
                    // Only web views get destroy(); instances of other types are just dropped from
                    // the manager.
                    if (releasedInstance is WebViewPlatformView) {
                        releasedInstance.destroy()
                    }
                    instanceManager.weakInstances.remove(identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            18 -> {
                val api = target as CookieManagerApi
                val identifier = (message as List<*>)[0] as Long
                val wrapped: List<Any?> = try {
                    (api as CookieManagerApiImpl).registrar.instanceManager.addDartCreatedInstance(CookieManager.getInstance(), identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            19 -> {
                val api = target as WebViewClientApi
                val identifier = (message as List<*>)[0] as Long
                val wrapped: List<Any?> = try {
                    val instanceManager = (api as WebViewClientApiImpl).registrar.instanceManager
                    // A new client wrapper is created on each call and registered under the given
                    // identifier.
                    instanceManager.addDartCreatedInstance(WebViewClientApiImpl.WebViewClientImpl(api), identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            20 -> {
                val args = message as List<*>
                val assetManager = args[0] as FlutterAssetManager
                val directory = args[1] as String
                val wrapped: List<Any?> = try {
                    val files: List<*> = try {
                        // A null listing is replied as an empty list; either way, the reply
                        // carries the names list as its single element.
                        val names = assetManager.assets.list(directory)
                        if (names == null) ArrayList<String>() else Arrays.asList(*names)
                    } catch (e: IOException) {
                        // The IOException is rethrown as a RuntimeException that keeps only its
                        // message, and the outer catch turns it into the wrapped error reply.
                        throw RuntimeException(e.message)
                    }
                    listOf(files)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            21 -> {
                val request = (message as List<*>)[0] as PermissionRequest
                val wrapped: List<Any?> = try {
                    // This branch always denies the web permission request and grants nothing.
                    request.deny()
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            22 -> {
                val view = (message as List<*>)[0] as View
                val wrapped: List<Any?> = try {
                    // Scroll offsets are widened to Long and returned as a single point.
                    listOf(WebViewPoint(view.scrollX.toLong(), view.scrollY.toLong()))
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            23 -> {
                val args = message as List<*>
                val chromeClient = args[0] as WebChromeClientImpl
                val enabled = args[1] as Boolean
                val wrapped: List<Any?> = try {
                    // Stores the flag on the chrome client passed in the message; `target` is not
                    // read in this branch.
                    chromeClient.returnValueForOnShowFileChooser = enabled
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
            else -> {
                // Every kind not matched above ends here and clears all web storage data.
                val storage = (message as List<*>)[0] as WebStorage
                val wrapped: List<Any?> = try {
                    storage.deleteAllData()
                    listOf(null)
                } catch (error: Throwable) {
                    wrapError(error)
                }
                reply.reply(wrapped)
                return
            }
        }
    }

    // Completion listener for a Firebase task; kind decides whether the outcome is forwarded or
    // only marks completion.
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            6 -> {
                val pending = target as BindRequest
                // The bind request completes with null whatever the task's outcome; trySetResult
                // leaves an already completed source unchanged instead of throwing.
                pending.source.trySetResult(null)
                return
            }
            else -> {
                val result = target as CoreMessages.Result<Any?>
                if (task.isSuccessful) {
                    result.success(task.result)
                } else {
                    // A failed task forwards its exception, which is null when the task was
                    // cancelled.
                    result.error(task.exception)
                }
                return
            }
        }
    }

    override fun onFailure(e: Exception) {
        // The error callback may be null, in which case the failure is only logged.
        val callback = target as geolocation.ErrorCallback?
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        // The exception's own details are neither logged nor forwarded; only the fixed error code
        // reaches the callback.
        if (callback != null) callback.onError(geolocation.LocationErrorCode.errorWhileAcquiringPosition)
    }

    // The cast throws when target is null or of another type, so that check is the method's only
    // effect.
    override fun onMapEvent(event: MapEvent) {
        // Only requires the owner to be present; the event itself needs no handling.
        target as MapEventOwner
    }

}
