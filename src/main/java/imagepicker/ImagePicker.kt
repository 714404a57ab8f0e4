/*
 * Image picker message types and the delegate that answers one picker call at a time.
 * ImagePickerDelegate keeps at most one PendingCall under pendingCallLock. setPendingCall claims
 * the slot, the camera or picker is launched, and the activity feeds the outcome to
 * onActivityResult or onRequestPermissionsResult, which answer the call through finish and free
 * the slot. Picked content is first copied into the activity's cache directory, and in the
 * multi-pick branch each copy also goes through ImageResizer when the pending call carries image
 * options. PickerLimits supplies the item limit and the manifest's camera permission check.
 */
package imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import app.dispatch.MultiCallbackHandler
import channels.Reply
import corehost.AppResultAdapter
import corehost.CoreMessages
import errors.ChannelError
import java.io.File
import kotlin.math.roundToInt

class PickerMessages {
  interface PickerHostApi

  enum class SourceType { CAMERA, GALLERY }

  enum class CameraDevice { REAR, FRONT }

  class SourceSpecification(val type: SourceType, val camera: CameraDevice?)

  class ImageSelectionOptions(val maxWidth: Double?, val maxHeight: Double?, val quality: Long)

  class GeneralOptions(val settings: ImageSelectionOptions?)

  class MediaOptions(val allowMultiple: Boolean, val usePhotoPicker: Boolean, val limit: Long?)

  class PickerError(code: String, message: String?) : ChannelError(code, message, null)
}

class PickerResult(reply: ArrayList<Any?>, result: Reply) : AppResultAdapter(reply, result)

object PickerLimits {
  /**
   * A null limit falls back to the platform's maximum; a given limit is truncated to Int.
   */
  fun maxItems(options: PickerMessages.MediaOptions) = options.limit?.toInt() ?: MediaStore.getPickImagesMaxLimit()

  /** True when the manifest asks for the camera permission. */
  fun needsCameraPermission(activity: Activity) = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
    .requestedPermissions?.contains(Manifest.permission.CAMERA) == true
}

class ImagePickerPlugin : PickerMessages.PickerHostApi {
  var activityDelegate: ImagePickerDelegate? = null

  fun getDelegate() = activityDelegate
}

class PermissionManager(val activity: Activity)

class ImageResizer(private val directory: File) {
  /** The path of a JPEG copy scaled to fit the limits, or [path] itself when nothing is to change. */
  fun resizeImageIfNeeded(path: String, maxWidth: Double?, maxHeight: Double?, quality: Int): String? {
    // With inJustDecodeBounds only the size is read, so no pixels are allocated for a file that
    // may not need changing.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    val width = bounds.outWidth
    val height = bounds.outHeight
    // BitmapFactory leaves a non-positive size when the file cannot be decoded, and the path is
    // then returned as is.
    if (width <= 0 || height <= 0) return path
    // A null limit counts as the image's own size, and the 1.0 cap means the image is never
    // enlarged. For example, 4000×3000 with maxWidth 1000 and no maxHeight gives min(1, 0.25, 1) =
    // 0.25, so the result is 1000×750.
    val scale = minOf(1.0, (maxWidth ?: width.toDouble()) / width, (maxHeight ?: height.toDouble()) / height)
    // A quality under 100 re-encodes the image even at full size.
    if (scale == 1.0 && quality >= 100) return path
    val bitmap = BitmapFactory.decodeFile(path) ?: return path
    val scaled = Bitmap.createScaledBitmap(bitmap, (width * scale).roundToInt(), (height * scale).roundToInt(), true)
    // Copies of files with the same base name write to the same scaled_ file.
    val file = File(directory, "scaled_" + File(path).nameWithoutExtension + ".jpg")
    file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    return file.path
  }
}

/**
 * Launches the picker or camera for one pending call at a time and answers it with the picked paths;
 * media picks come back under request code 2347.
 */
class ImagePickerDelegate(val activity: Activity) {
  fun interface OnPathReadyListener { fun onPathReady(path: String) }

  class PendingCall(val imageOptions: PickerMessages.ImageSelectionOptions?, val result: CoreMessages.Result<Any?>)

  val imageResizer = ImageResizer(activity.cacheDir)
  val permissionManager: PermissionManager? = PermissionManager(activity)
  var cameraDevice = 1
  val pendingCallLock = Any()
  var pendingCall: PendingCall? = null
  /**
   * Set by takeImageWithCamera and read when the camera result arrives, because that result's
   * Intent may carry no data.
   */
  private var cameraFile: File? = null

  fun setPendingCall(options: PickerMessages.ImageSelectionOptions?, videoOptions: Any?, result: CoreMessages.Result<Any?>): Boolean {
    // The check and the assignment share the lock, so of two concurrent callers only one claims
    // the slot and the other gets false.
    synchronized(pendingCallLock) { if (pendingCall == null) pendingCall = PendingCall(options, result) else return false }
    return true
  }

  fun takeImageWithCamera() {
    val file = File.createTempFile("image_picker", ".jpg", activity.cacheDir).also { cameraFile = it }
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
    if (cameraDevice == 2) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
    activity.startActivityForResult(intent, 2343)
  }

  fun finishWithSuccess(path: String?) = finish(listOfNotNull(path), null)

  private fun finish(paths: List<String>?, error: Throwable?) {
    // The call is taken and cleared under the lock and then answered outside it, so each call is
    // answered at most once; with no pending call nothing happens.
    val call = synchronized(pendingCallLock) { pendingCall.also { pendingCall = null } } ?: return
    if (error == null) call.result.success(paths) else call.result.error(error)
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode !in listOf(2342, 2343, 2346, 2347)) return false
    // A cancellation, or a missing Intent for anything but the camera (whose image is already in
    // cameraFile), answers with an empty list. Code 2343 with RESULT_OK and null data goes on to
    // the camera branch.
    if (resultCode != Activity.RESULT_OK || data == null && requestCode != 2343) {
      finishWithSuccess(null)
    } else if (requestCode == 2343) {
      MultiCallbackHandler(this, 0).onPathReady(cameraFile!!.path)
    } else if (requestCode == 2342) {
      MultiCallbackHandler(this, 0).onPathReady(copy(data!!.data!!))
    } else {
      // Codes 2346 and 2347 both reach this branch. The options are read without taking the call,
      // which stays pending until finish.
      val options = synchronized(pendingCallLock) { pendingCall?.imageOptions }
      val clip = data!!.clipData
      // Several picks come as clipData; a single pick comes only as data.
      val uris = if (clip == null) listOf(data.data!!) else (0 until clip.itemCount).map { clip.getItemAt(it).uri }
      // A resize that returns null keeps the unscaled copy.
      finish(uris.map { copy(it) }.map { if (options == null) it else imageResizer.resizeImageIfNeeded(it, options.maxWidth, options.maxHeight, options.quality.toInt()) ?: it }, null)
    }
    return true
  }

  fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
    if (requestCode != 2345) return false
    // An empty grant array, as when the request is cancelled, counts as denied.
    if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) takeImageWithCamera()
    else finish(null, PickerMessages.PickerError("camera_access_denied", "The user did not allow camera access."))
    return true
  }

  private fun copy(uri: Uri): String {
    val file = File.createTempFile("image_picker", "_" + uri.lastPathSegment, activity.cacheDir)
    activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.path
  }

  companion object {
    fun finishWithAlreadyActiveError(result: CoreMessages.Result<Any?>) = result.error(PickerMessages.PickerError("already_active", "Image picker is already active"))
  }
}
