package app.dispatch

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the program: launches MainActivity and prints each registered channel name. */
@RunWith(RobolectricTestRunner::class)
class Start {
  /**
   * Asserts nothing, only prints.
   */
  @Test
  fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().messenger.handlers.keys.forEach(::println)
}
