// Stand-in for the Maps SDK: the map's listener and the renderer initializer.
package y4

import android.content.Context

class a_2 {
  fun interface f_2 { fun F(event: a5.l_2) }
}

object c_2 {
  enum class Renderer { LEGACY, LATEST }

  fun interface Callback { fun onMapsSdkInitialized(renderer: Renderer) }

  /** Initializes with the preferred renderer: 1 legacy, 2 latest, 0 the SDK's choice (latest). */
  fun a(context: Context, preferred: Int, callback: Callback) =
    callback.onMapsSdkInitialized(if (preferred == 1) Renderer.LEGACY else Renderer.LATEST)
}
