package imagepicker

import android.app.Activity
import android.content.Intent
import channels.Reply

object PickerMessages {
  interface PickerHostApi

  class GeneralOptions(val settings: s8.k_2.g_2?)

  class MediaOptions(allowMultiple: Boolean, usePhotoPicker: Boolean, limit: Long?) : s8.k_2.e_2(allowMultiple, usePhotoPicker, limit) {
    val allowMultiple get() = a
    val usePhotoPicker get() = b
  }

  class PickerError(code: String, message: String?) : s8.k_2.d_2(code, message)
}

class PickerResult(reply: ArrayList<Any?>, result: Reply) : s8.l_2(reply, result)

object PickerLimits {
  fun maxItems(options: PickerMessages.MediaOptions) = s8.i.a(options)
}

class ImagePickerPlugin : s8.h_2(), PickerMessages.PickerHostApi {
  fun getDelegate() = a() as ImagePickerDelegate?
}

/** The picker delegate as the media call sees it; its picks come back under request code 2347. */
class ImagePickerDelegate(activity: Activity) : s8.f_2(activity) {
  val activity get() = b

  fun setPendingCall(settings: s8.k_2.g_2?, videoOptions: Any?, result: PickerResult) = k(settings, videoOptions, result)

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    super.onActivityResult(if (requestCode == 2347) 2346 else requestCode, resultCode, data)

  companion object {
    fun finishWithAlreadyActiveError(result: PickerResult) = s8.f_2.b(result)
  }
}
