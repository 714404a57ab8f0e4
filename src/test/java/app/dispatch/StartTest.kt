package app.dispatch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun pathProviderAnswersTheCacheDirectory() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    var reply: Any? = null
    activity.messenger.send("path_provider.getTemporaryPath", null) { reply = it }
    assertEquals(listOf(activity.cacheDir.path), reply)
  }
}
