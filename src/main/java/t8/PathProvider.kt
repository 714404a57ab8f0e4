package t8

import android.content.Context

class a_2 {
  interface b_2

  companion object {
    @JvmStatic fun a(error: Throwable) = errors.ErrorWrapper.wrapError(error)
  }
}

class e_2(@JvmField val a: Context) : a_2.b_2
