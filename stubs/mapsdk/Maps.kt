// Stand-in for the Maps SDK: map events, their owner and listener, and the renderer initializer.
package mapsdk

import android.content.Context

class MapEvent

class MapEventOwner

fun interface OnMapEventListener { fun onMapEvent(event: MapEvent) }

object MapsInitializer {
  enum class Renderer { LEGACY, LATEST }

  fun interface Callback { fun onMapsSdkInitialized(renderer: Renderer) }

  /** Initializes with the preferred renderer: 1 legacy, 2 latest, 0 the SDK's choice (latest). */
  fun initialize(context: Context, preferred: Int, callback: Callback) =
    callback.onMapsSdkInitialized(if (preferred == 1) Renderer.LEGACY else Renderer.LATEST)
}
