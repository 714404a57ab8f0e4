package s8

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import app.dispatch.MultiCallbackHandler
import java.io.File
import kotlin.math.roundToInt

class k_2 {
  interface f_2

  enum class SourceType { CAMERA, GALLERY }

  enum class CameraDevice { REAR, FRONT }

  class l_2(val a: SourceType, val b: CameraDevice?)

  /** Image options: maximum width and height, and JPEG quality. */
  class g_2(val a: Double?, val b: Double?, val c: Long)

  /** General options: allow multiple, use the photo picker, and the most items to pick. */
  open class e_2(val a: Boolean, val b: Boolean, val limit: Long?)

  open class d_2(code: String, message: String?) : errors.ChannelError(code, message, null)
}

open class h_2 : k_2.f_2 {
  var activityDelegate: f_2? = null

  fun a() = activityDelegate
}

open class l_2(wrapped: ArrayList<Any?>, reply: channels.Reply) : corehost.AppResultAdapter(wrapped, reply)

class `f_2$a`(@JvmField val `val$a`: Activity)

object i {
  fun a(options: k_2.e_2) = options.limit?.toInt() ?: MediaStore.getPickImagesMaxLimit()

  fun b(activity: Activity) = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
    .requestedPermissions?.contains(Manifest.permission.CAMERA) == true
}

class ImageResizer(private val directory: File) {
  /** The path of a JPEG copy scaled to fit the limits, or [path] itself when nothing is to change. */
  fun a(path: String, maxWidth: Double?, maxHeight: Double?, quality: Int): String? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    val width = bounds.outWidth
    val height = bounds.outHeight
    if (width <= 0 || height <= 0) return path
    val scale = minOf(1.0, (maxWidth ?: width.toDouble()) / width, (maxHeight ?: height.toDouble()) / height)
    if (scale == 1.0 && quality >= 100) return path
    val bitmap = BitmapFactory.decodeFile(path) ?: return path
    val scaled = Bitmap.createScaledBitmap(bitmap, (width * scale).roundToInt(), (height * scale).roundToInt(), true)
    val file = File(directory, "scaled_" + File(path).nameWithoutExtension + ".jpg")
    file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    return file.path
  }
}

/** Launches the picker or camera for one pending call at a time and answers it with the picked paths. */
open class f_2(@JvmField val b: Activity) {
  fun interface e_2 { fun a(path: String) }

  class PendingCall(@JvmField val a: k_2.g_2?, val result: corehost.CoreMessages.Result<Any?>)

  @JvmField val c = ImageResizer(b.cacheDir)
  @JvmField val e: `f_2$a`? = `f_2$a`(b)
  @JvmField var o = 1
  @JvmField val r = Any()
  @JvmField var q: PendingCall? = null
  private var cameraFile: File? = null

  fun k(options: k_2.g_2?, videoOptions: Any?, result: corehost.CoreMessages.Result<Any?>) = synchronized(r) {
    if (q == null) q = PendingCall(options, result) else return false
    true
  }

  fun i() {
    val file = File.createTempFile("image_picker", ".jpg", b.cacheDir).also { cameraFile = it }
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
    if (o == 2) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
    b.startActivityForResult(intent, 2343)
  }

  fun e(path: String?) = finish(listOfNotNull(path), null)

  private fun finish(paths: List<String>?, error: Throwable?) {
    val call = synchronized(r) { q.also { q = null } } ?: return
    if (error == null) call.result.success(paths) else call.result.error(error)
  }

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode != 2342 && requestCode != 2343 && requestCode != 2346) return false
    if (resultCode != Activity.RESULT_OK || data == null && requestCode != 2343) {
      e(null)
    } else if (requestCode == 2343) {
      MultiCallbackHandler(this, 0).a(cameraFile!!.path)
    } else if (requestCode == 2342) {
      MultiCallbackHandler(this, 0).a(copy(data!!.data!!))
    } else {
      val options = synchronized(r) { q?.a }
      val clip = data!!.clipData
      val uris = if (clip == null) listOf(data.data!!) else (0 until clip.itemCount).map { clip.getItemAt(it).uri }
      finish(uris.map { copy(it) }.map { if (options == null) it else c.a(it, options.a, options.b, options.c.toInt()) ?: it }, null)
    }
    return true
  }

  fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
    if (requestCode != 2345) return false
    if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) i()
    else finish(null, k_2.d_2("camera_access_denied", "The user did not allow camera access."))
    return true
  }

  /** Copies the picked content into the cache, as the file the result reports. */
  private fun copy(uri: Uri): String {
    val file = File.createTempFile("image_picker", "_" + uri.lastPathSegment, b.cacheDir)
    b.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.path
  }

  companion object {
    @JvmStatic
    fun b(result: corehost.CoreMessages.Result<Any?>) = result.error(k_2.d_2("already_active", "Image picker is already active"))
  }
}
