// Stand-in for AndroidX's photo picker contracts: intents for MediaStore's picker.
package contracts

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import mediarequest.MediaRequest

open class PickMediaContract {
  enum class MediaFilter(val mimeTypes: Array<String>) { IMAGE_ONLY(arrayOf("image/*")), IMAGE_AND_VIDEO(arrayOf("image/*", "video/*")) }

  open fun createIntent(context: Context, request: MediaRequest): Intent {
    val types = request.mediaType.mimeTypes
    // Always uses ACTION_PICK_IMAGES; AndroidX falls back to another document-picking intent when
    // the system photo picker is unavailable.
    val intent = Intent(MediaStore.ACTION_PICK_IMAGES).setType(if (types.size == 1) types[0] else "*/*")
    return if (types.size == 1) intent else intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
  }
}

class PickMultipleMediaContract(private val maxItems: Int) : PickMediaContract() {
  override fun createIntent(context: Context, request: MediaRequest): Intent =
    super.createIntent(context, request).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
}
