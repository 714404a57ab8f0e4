package webview

import android.webkit.ValueCallback
import channels.Reply

class ProxyApiRegistrar : w8.i1_2() {
  val instanceManager get() = b
}

interface WebViewClientApi

class WebViewClientApiImpl(registrar: ProxyApiRegistrar) : w8.v_2(registrar), WebViewClientApi {
  val registrar get() = a

  class ModernClient(api: WebViewClientApiImpl) : a_2(api)

  class CompatClient(api: WebViewClientApiImpl) : a_2(api)
}

class ReplyCallback(result: Reply) : corehost.AppResultAdapter(ArrayList(), result)

class RemoveCookiesCallback(private val callback: ReplyCallback) : ValueCallback<Boolean> {
  override fun onReceiveValue(value: Boolean?) = callback.success(value)
}
