/*
 * Drives the image picker's channel calls on a Robolectric activity and checks what the returned
 * futures complete with. A call goes out through pick or media. next takes the activity that call
 * started and keeps its intent, then answer or receiveResult feeds a result back. next must run
 * before any reply because the reply reuses the stored intent. Request codes seen here are 2342
 * for a single gallery pick, 2346 for a multiple gallery pick, 2343 for the camera, 2345 for the
 * permission request and 2347 for media.
 */
package app.dispatch

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import imagepicker.PickerMessages.*
import imagepicker.PickerMessages.SourceType.*
import java.io.File
import java.util.concurrent.CompletableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {
  var activity = launch()
  val shadow = org.robolectric.Shadows.shadowOf(activity)
  /**
   * With these options a 400x300 test JPEG comes back as 200x150. With (null, null, 100) or with
   * no options it comes back unscaled at its own path.
   */
  val options = ImageSelectionOptions(200.0, null, 100)
  lateinit var intent: Intent

  fun jpeg(file: File = File.createTempFile("pic", ".jpeg", activity.filesDir)) = file.apply { outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
  fun size(path: Any?) = android.graphics.BitmapFactory.decodeFile(path as String).run { "${width}x$height" }
  fun pick(type: SourceType, several: Boolean = false, photoPicker: Boolean = true, limit: Long? = null) = activity.ask("image_picker.pickImages", SourceSpecification(type, CameraDevice.FRONT), options, MediaOptions(several, photoPicker, limit))
  fun media(several: Boolean, photoPicker: Boolean = true, limit: Long? = null) = activity.ask("image_picker.pickMedia", GeneralOptions(null), MediaOptions(several, photoPicker, limit))
  fun next() = shadow.nextStartedActivityForResult.let { intent = it.intent; "${it.requestCode} ${intent.action?.substringAfterLast('.')} ${intent.type} " + intent.extras?.run { keySet().sorted().map { it.substringAfterLast('.') + arrayOf(get(it)).contentDeepToString() } } }
  /**
   * With several at 0 the result is canceled (code 0) and the call answers an empty list.
   * Otherwise the result is OK (-1), the first URI is the data and a second URI goes into ClipData
   * after it.
   */
  fun answer(future: CompletableFuture<Any?>, several: Int = 0) = next() + List(several) { Uri.fromFile(jpeg()) }.let { uris ->
    shadow.receiveResult(intent, if (several > 0) -1 else 0, Intent().setData(uris.getOrNull(0)).apply { if (several > 1) clipData = ClipData.newRawUri(null, data).apply { addItem(ClipData.Item(uris[1])) } })
    " ${value(future)}"
  }
  fun grant(result: Int) = activity.onRequestPermissionsResult(2345, arrayOf("android.permission.CAMERA"), intArrayOf(result))
  /**
   * Expects the future to be complete already; a list of paths becomes sizes, while an error code
   * stays a string.
   */
  fun value(future: CompletableFuture<Any?>) = (future.getNow(null) as List<*>)[0].let { if (it is List<*>) it.map(::size) else it }

  @Test
  fun camera() {
    var reply = pick(CAMERA)
    assertTrue(Regex("2345 REQUEST_PERMISSIONS.*CAMERA.*").matches(next()))
    // No capture intent starts until the camera permission is answered.
    assertNull(shadow.nextStartedActivityForResult)
    grant(0)
    assertTrue(next().startsWith("2343 IMAGE_CAPTURE null [CAMERA_FACING[1], output[file:"))
    val out = jpeg(File(intent.getParcelableExtra<Uri>("output")!!.path!!))
    shadow.receiveResult(intent, -1, null)
    assertEquals(listOf("200x150"), value(reply))
    // The captured file is deleted once its scaled copy is reported.
    assertFalse(out.exists())
    reply = pick(CAMERA)
    grant(-1)
    assertEquals("camera_access_denied", value(reply))
  }

  @Test
  fun gallery() {
    assertEquals("2342 PICK_IMAGES image/* null [200x150]", answer(pick(GALLERY), 1))
    assertEquals("2342 GET_CONTENT image/* null []", answer(pick(GALLERY, photoPicker = false)))
    assertEquals("2346 PICK_IMAGES image/* [PICK_IMAGES_MAX[5]] [200x150, 200x150]", answer(pick(GALLERY, true, limit = 5), 2))
    // Without a limit the extra carries the platform's own maximum.
    assertEquals("2346 PICK_IMAGES image/* [PICK_IMAGES_MAX[${android.provider.MediaStore.getPickImagesMaxLimit()}]] []", answer(pick(GALLERY, true)))
    assertEquals("2346 GET_CONTENT image/* [ALLOW_MULTIPLE[true]] []", answer(pick(GALLERY, true, false)))
  }

  @Test
  fun errors() {
    pick(GALLERY)
    next()
    // While the gallery call waits, further calls answer already_active and start nothing.
    assertEquals("already_active", value(pick(CAMERA)))
    assertEquals("already_active", value(media(true)))
    assertNull(shadow.nextStartedActivityForResult)
    activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().destroy().get()
    assertEquals("no_activity", value(pick(GALLERY)))
    assertEquals("no_activity", value(media(false)))
  }

  @Test
  fun scaleAndReport() {
    val delegate = imagepicker.ImagePickerDelegate(activity)
    for (imageOptions in listOf(options, ImageSelectionOptions(null, null, 100), null)) {
      var reply: Any? = null
      delegate.setPendingCall(imageOptions, null, corehost.AppResultAdapter(arrayListOf()) { reply = (it as List<*>)[0] })
      val path = jpeg().path
      MultiCallbackHandler(delegate, 0).onPathReady(path)
      // Scaling replaces the file, so the original is removed; unscaled results keep the original
      // path and file.
      assertEquals(if (imageOptions == options) "[200x150] false" else "[$path] true", "${(reply as List<*>).map { if (imageOptions == options) size(it) else it }} ${File(path).exists()}")
    }
  }

  @Test
  fun media() {
    assertEquals("2347 PICK_IMAGES */* [MIME_TYPES[[image/*, video/*]]] [400x300]", answer(media(false), 1))
    assertEquals("2347 PICK_IMAGES */* [MIME_TYPES[[image/*, video/*]], PICK_IMAGES_MAX[3]] [400x300, 400x300]", answer(media(true, limit = 3), 2))
    for (multiple in listOf(false, true)) assertEquals("2347 GET_CONTENT */* [ALLOW_MULTIPLE[$multiple], MIME_TYPES[[video/*, image/*]]] []", answer(media(multiple, false)))
  }
}
