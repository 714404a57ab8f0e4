/*
 * Checks that path_provider.getTemporaryPath on a launched activity answers a one-element list
 * holding the cache directory path.
 */
package app.dispatch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun pathProviderAnswersTheCacheDirectory() {
    val activity = launch()
    assertEquals(listOf(activity.cacheDir.path), activity.call("path_provider.getTemporaryPath"))
  }
}
