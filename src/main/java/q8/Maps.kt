package q8

import android.content.Context

class x_2 {
  interface d_2

  enum class u0_2 { LEGACY, LATEST }

  class a_2(code: String?, message: String?, details: Any?) : errors.ChannelError(code, message, details)
}

class i0_2(wrapped: ArrayList<Any?>, reply: channels.Reply) : corehost.AppResultAdapter(wrapped, reply)

/** Initializes the maps renderer once and answers the pending call with the renderer's name. */
class k_2(@JvmField val a: Context) : x_2.d_2, y4.c_2.Callback {
  @JvmField var b = false

  override fun onMapsSdkInitialized(renderer: y4.c_2.Renderer) {
    c?.success(renderer.name)
    b = true
    c = null
  }

  companion object {
    @JvmField var c: i0_2? = null
  }
}
