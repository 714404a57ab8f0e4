/*
 * GoogleMapInitializer answers the stored pending result with the renderer's name when the maps
 * SDK reports it, then marks its own instance initialized and clears the result. The pending
 * result is kept in the companion object, so all instances share one slot.
 */
package maps

import android.content.Context
import channels.Reply
import corehost.AppResultAdapter
import errors.ChannelError
import mapsdk.MapsInitializer

interface MapsInitializerApi

enum class RendererType { LEGACY, LATEST }

class MapsError(code: String?, message: String?, details: Any?) : ChannelError(code, message, details)

class InitializerResult(wrapped: ArrayList<Any?>, reply: Reply) : AppResultAdapter(wrapped, reply)

/** Initializes the maps renderer once and answers the pending call with the renderer's name. */
class GoogleMapInitializer(val context: Context) : MapsInitializerApi, MapsInitializer.Callback {
  var initialized = false

  override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
    pendingResult?.success(renderer.name)
    initialized = true
    pendingResult = null
  }

  companion object {
    var pendingResult: InitializerResult? = null
  }
}
