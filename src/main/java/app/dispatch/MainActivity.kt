/*
 * Builds the plugin objects when the activity is created and registers each channel name on the
 * messenger with a handler made from a kind number and a target. The first list gets
 * MultiCallbackHandler and the second gets PluginDispatcher. Several channels share one target,
 * such as `core`, `picker` and `clients`. The picker's delegate exists only between onCreate and
 * onDestroy, and the activity forwards activity and permission results to it only while it is set.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import channels.Messenger
import corehost.CorePlugin
import hostapi.HostApiImpl
import imagepicker.ImagePickerDelegate
import imagepicker.ImagePickerPlugin
import maps.GoogleMapInitializer
import pathprovider.PathProviderPlugin
import plugin.bridge.PluginDispatcher
import webview.CookieManagerApiImpl
import webview.ProxyApiRegistrar
import webview.WebViewClientApiImpl

/** The start: creates the plugins and registers every channel of both dispatchers on the messenger. */
class MainActivity : Activity() {
  /**
   * Public so that code holding the activity, such as the tests, can send and listen on the same
   * messenger the handlers are registered on.
   */
  val messenger = Messenger()
  val registrar = ProxyApiRegistrar()
  private val picker = ImagePickerPlugin()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    picker.activityDelegate = ImagePickerDelegate(this)
    val core = CorePlugin(this)
    // One client API object backs both the create and createCompat channels.
    val clients = WebViewClientApiImpl(registrar)
    val handlers = listOf(
      Triple("firebase_core.setAutomaticDataCollectionEnabled", 9, null),
      Triple("firebase_core.initializeApp", 10, core),
      Triple("google_maps.initializeWithRenderer", 12, GoogleMapInitializer(this)),
      Triple("image_picker.pickImages", 15, picker),
      Triple("path_provider.getTemporaryPath", 16, PathProviderPlugin(this)),
      Triple("webview.InstanceManager.remove", 17, registrar.instanceManager),
      Triple("webview.CookieManager.instance", 18, CookieManagerApiImpl(registrar)),
      Triple("webview.WebViewClient.create", 19, clients),
      Triple("webview.FlutterAssetManager.list", 20, null),
      Triple("webview.PermissionRequest.deny", 21, null),
      Triple("webview.View.getScrollPosition", 22, null),
      Triple("webview.WebChromeClient.setReturnValueForOnShowFileChooser", 23, null),
      Triple("webview.WebStorage.deleteAllData", 24, null),
    )
    for ((name, kind, target) in handlers) {
      messenger.setMessageHandler(name, MultiCallbackHandler(target, kind))
    }
    val methods = listOf(
      Triple("firebase_core.deleteApp", 9, null),
      Triple("firebase_core.initializeCore", 10, core),
      Triple("image_picker.pickMedia", 13, picker),
      Triple("host_api.handle", 14, HostApiImpl()),
      Triple("webview.CookieManager.removeAllCookies", 16, null),
      Triple("webview.CustomViewCallback.onCustomViewHidden", 17, null),
      Triple("webview.HttpAuthHandler.cancel", 18, null),
      Triple("webview.View.scrollTo", 19, null),
      Triple("webview.WebViewClient.createCompat", 20, clients),
    )
    for ((name, kind, target) in methods) messenger.setMessageHandler(name, PluginDispatcher(target, kind))
  }

  override fun onDestroy() {
    // Dropping the delegate sends results that arrive after destruction into the null checks
    // below, instead of to an activity that is gone.
    picker.activityDelegate = null
    super.onDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    picker.getDelegate()?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // Only the request code and the grant results are passed on; the permission names are not.
    picker.getDelegate()?.onRequestPermissionsResult(requestCode, grantResults)
  }
}
