/*
 * Calls webview channel methods through a launched activity and checks their replies, the instance
 * manager's weak table and the effects on real or fake Android objects. A call that succeeds
 * answers a one-element list. A call that throws answers a list beginning with an exception class
 * name and its message.
 */
package app.dispatch

import android.content.res.AssetManager
import android.view.View
import android.webkit.*
import java.io.IOException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import webview.*

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
  private val activity = launch()
  private val instances = activity.registrar.instanceManager

  // Listing "io" throws and any other path gives null, which reaches the error and empty branches
  // of FlutterAssetManager.list.
  @Implements(AssetManager::class)
  class BrokenAssets : org.robolectric.shadows.ShadowArscAssetManager14() {
    @Implementation
    fun list(path: String): Array<String>? = if (path == "io") throw IOException("broken") else null
  }

  @Test
  fun instancesAreAddedAndRemoved() {
    val webView = WebViewPlatformView(activity)
    instances.addDartCreatedInstance(webView, 5)
    // Ids go over the channel as Long. Removing answers [null], destroys the web view and clears
    // its weak entry.
    assertEquals(listOf(null), activity.call("webview.InstanceManager.remove", 5L))
    assertTrue(shadowOf(webView).wasDestroyCalled())
    assertNull(instances.weakInstances[5L])
    activity.call("webview.CookieManager.instance", 6L)
    assertEquals(CookieManager.getInstance(), instances.weakInstances[6L]!!.get())
    activity.call("webview.WebViewClient.create", 7L)
    assertTrue(instances.weakInstances[7L]!!.get() is WebViewClientApiImpl.WebViewClientImpl)
    // createCompat gives a ModernClient where create gives a WebViewClientImpl.
    activity.call("webview.WebViewClient.createCompat", 8L)
    assertTrue(instances.weakInstances[8L]!!.get() is WebViewClientApiImpl.ModernClient)
  }

  @Test
  fun assetsAreListed() {
    assertEquals(listOf(activity.assets.list("images")!!.toList()), activity.call("webview.FlutterAssetManager.list", FlutterAssetManager(activity.assets), "images"))
  }

  @Test
  @Config(shadows = [BrokenAssets::class])
  fun unlistableAssetsAnswerEmptyOrTheError() {
    val assets = FlutterAssetManager(activity.assets)
    // A null listing answers an empty list, not null.
    assertEquals(listOf(listOf<String>()), activity.call("webview.FlutterAssetManager.list", assets, "none"))
    // The IOException arrives wrapped and is reported as RuntimeException with the original
    // message.
    assertEquals(listOf("RuntimeException", "broken"), (activity.call("webview.FlutterAssetManager.list", assets, "io") as List<*>).take(2))
  }

  @Test
  fun viewCallsAnswerOrWrapTheirFailure() {
    val done = ArrayList<String>()
    val request = object : PermissionRequest() {
      override fun getOrigin() = null
      override fun getResources() = arrayOf<String>()
      override fun grant(resources: Array<String>) {}
      // deny throws so that the error reply of the deny call can be checked.
      override fun deny() = throw IllegalStateException("gone")
    }
    assertEquals(listOf("IllegalStateException", "gone"), (activity.call("webview.PermissionRequest.deny", request) as List<*>).take(2))
    val view = View(activity).apply { scrollTo(3, 4) }
    val point = (activity.call("webview.View.getScrollPosition", view) as List<*>)[0] as WebViewPoint
    assertEquals(3L to 4L, point.x to point.y)
    val chrome = WebChromeClientImpl()
    activity.call("webview.WebChromeClient.setReturnValueForOnShowFileChooser", chrome, true)
    // Once set to true, onShowFileChooser returns true even with all-null arguments.
    assertTrue(chrome.onShowFileChooser(null, null, null))
    activity.call("webview.WebStorage.deleteAllData", object : WebStorage() { override fun deleteAllData() { done.add("storage") } })
    activity.call("webview.CustomViewCallback.onCustomViewHidden", WebChromeClient.CustomViewCallback { done.add("hidden") })
    assertEquals(listOf(null), activity.call("webview.HttpAuthHandler.cancel", object : HttpAuthHandler() { override fun cancel() { done.add("cancel") } }))
    // Each call reached the object passed to it, in call order.
    assertEquals(listOf("storage", "hidden", "cancel"), done)
    // 4294967303 is 2^32 + 7, so only the low 32 bits survive the conversion to Int and scrollX
    // becomes 7.
    assertEquals(listOf(null), activity.call("webview.View.scrollTo", view, 4294967303L, 2L))
    assertEquals(7 to 2, view.scrollX to view.scrollY)
  }

  @Test
  fun cookiesAreRemovedBeforeTheReply() {
    CookieManager.getInstance().setCookie("https://a.b", "k=v")
    // The reply comes only after the cookies are removed, so the check below sees none.
    assertEquals(listOf(true), activity.call("webview.CookieManager.removeAllCookies", CookieManager.getInstance()))
    assertNull(CookieManager.getInstance().getCookie("https://a.b"))
  }
}
