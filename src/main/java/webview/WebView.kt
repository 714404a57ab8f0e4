/*
 * Types behind the webview channels. InstanceManager keeps each instance the Dart side creates
 * under its id, both strongly and weakly. remove drops only the strong reference, and
 * releaseAllFinalizedInstances later prunes weak entries whose object has been collected.
 * ProxyApiRegistrar owns one InstanceManager, and the cookie and client API objects hold that
 * registrar. WebChromeClientImpl answers onShowFileChooser with a settable flag, and
 * RemoveCookiesCallback hands the removal result to a reply.
 */
package webview

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import channels.Reply
import corehost.AppResultAdapter
import java.lang.ref.WeakReference

/** The instances the Dart side knows, by identifier: held strongly until removed, weakly in [weakInstances]. */
class InstanceManager {
  val weakInstances = HashMap<Long, WeakReference<Any>>()
  private val strongInstances = HashMap<Long, Any>()

  fun addDartCreatedInstance(instance: Any, id: Long) {
    weakInstances[id] = WeakReference(instance)
    strongInstances[id] = instance
  }

  /**
   * Returns the removed instance or null; its weak entry stays until the object is collected and
   * pruned.
   */
  fun remove(id: Long): Any? = strongInstances.remove(id)

  fun releaseAllFinalizedInstances() {
    weakInstances.values.removeAll { it.get() == null }
  }
}

class ProxyApiRegistrar {
  val instanceManager = InstanceManager()
}

interface CookieManagerApi

class CookieManagerApiImpl(val registrar: ProxyApiRegistrar) : CookieManagerApi

interface WebViewClientApi

class WebViewClientApiImpl(val registrar: ProxyApiRegistrar) : WebViewClientApi {
  open class WebViewClientImpl(val api: WebViewClientApiImpl) : WebViewClient()

  class ModernClient(api: WebViewClientApiImpl) : WebViewClientImpl(api)

  class CompatClient(api: WebViewClientApiImpl) : WebViewClientImpl(api)
}

class WebViewPlatformView(context: Context) : WebView(context)

class FlutterAssetManager(val assets: AssetManager)

class WebViewPoint(val x: Long, val y: Long)

class WebChromeClientImpl : WebChromeClient() {
  var returnValueForOnShowFileChooser = false

  override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?) = returnValueForOnShowFileChooser
}

class ReplyCallback(result: Reply) : AppResultAdapter(ArrayList(), result)

class RemoveCookiesCallback(private val callback: ReplyCallback) : ValueCallback<Boolean> {
  override fun onReceiveValue(value: Boolean?) = callback.success(value)
}
