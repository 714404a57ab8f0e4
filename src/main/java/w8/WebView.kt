package w8

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference

/** The instances the Dart side knows, by identifier: held strongly until removed, weakly in [d]. */
class c_2 {
  @JvmField val d = HashMap<Long, WeakReference<Any>>()
  private val strong = HashMap<Long, Any>()

  fun a(instance: Any, id: Long) {
    d[id] = WeakReference(instance)
    strong[id] = instance
  }

  fun addDartCreatedInstance(instance: Any, id: Long) = a(instance, id)

  fun e(id: Long): Any? = strong.remove(id)

  fun f() {
    d.values.removeAll { it.get() == null }
  }
}

open class i1_2(@JvmField val b: c_2 = c_2())

interface h0_2

interface k0_2

class q_2(@JvmField val a: i1_2) : h0_2

open class v_2(@JvmField val a: i1_2) : k0_2 {
  open class a_2(val api: v_2) : WebViewClient()
}

class e2_2 {
  open class a_2(context: Context) : WebView(context)
}

class x_2(@JvmField val a: AssetManager)

class b2_2(val x: Long, val y: Long)

class n1_2 {
  open class b_2 : WebChromeClient() {
    @JvmField var e = false

    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?) = e
  }
}
