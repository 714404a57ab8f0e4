/*
 * Robolectric tests that drive MultiCallbackHandler and PluginDispatcher with different targets
 * and kind numbers. They go either through channels on a launched MainActivity or call the
 * callback methods directly. Outcomes are read from channel replies, from the "events" listener,
 * or from the targets' own state, logs or job scheduler. fails tells whether a block threw
 * ClassCastException, which is how a target of the wrong type shows.
 */
package app.dispatch

import android.app.job.JobScheduler
import android.location.Location
import android.view.View
import android.widget.TextView
import background.*
import channels.EventStream
import com.google.common.util.concurrent.ListenableFutureTask
import config.ConfigUpdate
import connection.ConnectionController
import datatransport.*
import geolocation.LocationErrorCode
import hostapi.GeneratedApi
import java.util.concurrent.*
import jobs.JobHolder
import locationservice.ServiceStatusHandler
import locationsettings.*
import maps.*
import mapsdk.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import plugin.bridge.PluginDispatcher

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
  private val activity = launch()
  private val events = activity.listen("events")
  private val sink = EventStream(activity.messenger, "events").sink

  private fun fails(block: () -> Unit) = runCatching(block).exceptionOrNull() is ClassCastException

  @Test
  fun mapsRendererIsInitializedOnce() {
    // The pending result is static and shared by every instance, so it is cleared before and after
    // the test.
    GoogleMapInitializer.pendingResult = null
    val renderer = "google_maps.initializeWithRenderer"
    assertEquals(listOf("LEGACY"), activity.call(renderer, RendererType.LEGACY))
    // The same activity's initializer refuses a second renderer with an error list that starts
    // with null; take(2) skips the details.
    assertEquals(listOf(null, "Renderer already initialized"), (activity.call(renderer, RendererType.LATEST) as List<*>).take(2))
    // A new activity has a new, uninitialized initializer, so even a null renderer initializes and
    // replies LATEST.
    assertEquals(listOf("LATEST"), launch().call(renderer, null))
    val pending = InitializerResult(ArrayList(), {})
    GoogleMapInitializer.pendingResult = pending
    // With a pending result already stored, a new request gets a three-element error list and the
    // stored result stays in place.
    assertEquals(3, (launch().call(renderer, RendererType.LATEST) as List<*>).size)
    assertEquals(pending, GoogleMapInitializer.pendingResult)
    GoogleMapInitializer.pendingResult = null
  }

  @Test
  fun backgroundWorkAnswersTheVoidResult() {
    val replies = LinkedBlockingQueue<Any>()
    val result = { VoidReply(ArrayList(), { replies.add(it) }) }
    BackgroundRunner().run(Callable { 1 }, MultiCallbackHandler(result(), 0))
    BackgroundRunner().run(Callable { throw IllegalStateException("no") }, MultiCallbackHandler(result(), 0))
    // Compared as a set because the two runners' threads finish in either order. The value 1 is
    // dropped, since VoidReply replies [null].
    assertEquals(setOf(listOf(null), listOf("exception", "no", null)), setOf(replies.take(), replies.take()))
    // With the flag set and the future never run, onDone still replies with the "exception" code
    // and the flag is still set afterwards; Thread.interrupted() also clears it for later tests.
    Thread.currentThread().interrupt()
    MultiCallbackHandler(result(), 0).onDone(ListenableFutureTask.create(Callable { 1 }))
    assertTrue(Thread.interrupted())
    assertEquals("exception", (replies.take() as List<*>)[0])
  }

  @Test
  fun eventStoreIsCleanedOrScheduled() {
    val store = EventStore().apply { persist("cct", 0); persist("cct", Long.MAX_VALUE); persist("fcm", 0) }
    // Kind 3 runs against the store holding three entries and returns 2.
    assertEquals(2, MultiCallbackHandler(store, 3).execute())
    val jobs = activity.getSystemService(JobScheduler::class.java)!!
    MultiCallbackHandler(WorkInitializer(EventStore(), JobInfoScheduler(activity)), 0).execute()
    assertEquals(0, jobs.allPendingJobs.size)
    store.persist("fcm", Long.MAX_VALUE)
    MultiCallbackHandler(WorkInitializer(store, JobInfoScheduler(activity)), 0).execute()
    // With the fcm entry added, two jobs end up pending, each with attemptNumber 1 in its extras,
    // while the empty store scheduled none.
    assertEquals(listOf(1, 1), jobs.allPendingJobs.map { it.extras.getInt("attemptNumber") })
  }

  @Test
  fun positionsAndErrorsReachTheStream() {
    val location = Location("gps").apply { latitude = 1.0; longitude = 2.0; time = 3; accuracy = 4f; altitude = 5.0; speed = 6f; bearing = 7f }
    MultiCallbackHandler(sink, 0).onPositionChanged(location)
    PluginDispatcher(sink, 0).onError(LocationErrorCode.locationServicesDisabled)
    // Float fields arrive as Doubles and the time as a Long: accuracy 4f is 4.0, and time 3 is 3L.
    val position = mapOf("latitude" to 1.0, "longitude" to 2.0, "timestamp" to 3L, "accuracy" to 4.0, "altitude" to 5.0, "speed" to 6.0, "heading" to 7.0)
    // A position is sent as a one-element list holding the map, and an error as [code name,
    // description, null].
    assertEquals(listOf(listOf(position), listOf("locationServicesDisabled", LocationErrorCode.locationServicesDisabled.description(), null)), events)
  }

  @Test
  fun lastLocationFailureIsLoggedAndReported() {
    val errors = ArrayList<LocationErrorCode>()
    MultiCallbackHandler(geolocation.ErrorCallback { errors.add(it) }, 0).onFailure(Exception())
    MultiCallbackHandler(null, 0).onFailure(Exception())
    // Both failures log under the Geolocator tag, including the one with a null target, but only
    // the callback target receives errorWhileAcquiringPosition.
    assertEquals(listOf(LocationErrorCode.errorWhileAcquiringPosition), errors)
    assertEquals(2, ShadowLog.getLogsForTag("Geolocator").size)
    val text = "owner"
    MultiCallbackHandler(MapEventOwner(), 0).onMapEvent(MapEvent())
    // A String target fails the cast that a MapEventOwner passes.
    assertTrue(fails { MultiCallbackHandler(text, 0).onMapEvent(MapEvent()) })
  }

  @Test
  fun locationServiceStatusIsReported() {
    val handler = ServiceStatusHandler(sink)
    // A failed task and a task with a null result both send the disabled list: null, then the code
    // name and its description.
    for (task in listOf(task(null, Exception()), task(null))) PluginDispatcher(handler, 1).onComplete(task)
    for (states in listOf(LocationStates(true, false), LocationStates(false, true), LocationStates(false, false), null)) {
      // The four states report true, true, false, false in order: either flag set reports usable,
      // and null states report not usable.
      PluginDispatcher(handler, 1).onComplete(task(SettingsResponse(SettingsResult(states))))
    }
    val disabled = listOf(null, "locationServicesDisabled", LocationErrorCode.locationServicesDisabled.description())
    assertEquals(listOf(disabled, disabled, listOf(true), listOf(true), listOf(false), listOf(false)), events)
  }

  @Test
  fun disconnectCompletesOrReportsTheFailure() {
    val done = ArrayList<Int>()
    val session = ConnectionController.Session(sink).apply { pending = ConnectionController.Pending { done.add(1) } }
    PluginDispatcher(session, 2).onComplete(task(null, Exception()))
    // A failed disconnect sends a status map and leaves the callback uncalled; a successful one
    // calls it once and clears pending.
    assertEquals(listOf(listOf(mapOf("status" to "Failed to disconnect."))), events)
    PluginDispatcher(session, 2).onComplete(task(null))
    assertEquals(listOf(1), done)
    assertNull(session.pending)
  }

  @Test
  fun viewsMatchJobsAreReleasedAndConfigTargetsChecked() {
    val text = TextView(activity)
    // A TextView matches View, a plain View does not match TextView, and an empty class list
    // matches nothing.
    assertTrue(PluginDispatcher(arrayOf<Class<*>>(View::class.java), 0).matchesAnyClass(text))
    assertFalse(PluginDispatcher(arrayOf<Class<*>>(TextView::class.java), 0).matchesAnyClass(View(activity)))
    assertFalse(PluginDispatcher(arrayOf<Class<*>>(), 0).matchesAnyClass(text))
    val job = Semaphore(0)
    PluginDispatcher(JobHolder(job), 0).dispose()
    // Disposing releases one permit, so 0 becomes 1.
    assertEquals(1, job.availablePermits())
    PluginDispatcher(object : styling.StyledComponent {}, 0).onConfigChanged(ConfigUpdate(setOf()))
    assertTrue(fails { PluginDispatcher(text, 0).onConfigChanged(ConfigUpdate(setOf())) })
  }

  @Test
  fun hostApiHandlesTheNamedSwitch() {
    val reply = activity.call("host_api.handle", "sync", true, GeneratedApi.Settings(mapOf("interval" to 5)), GeneratedApi.Options(mapOf("wifi" to true)))
    // Settings, options and the enabled flag are merged into one map and replied as its only
    // element. A null name replies with IllegalArgumentException, from requireNotNull, as the
    // code.
    assertEquals(listOf(mapOf("interval" to 5, "wifi" to true, "enabled" to true)), reply)
    assertEquals("IllegalArgumentException", (activity.call("host_api.handle", null, true, null, null) as List<*>)[0])
  }
}
