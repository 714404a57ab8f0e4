/*
 * Robolectric tests for the Firebase core channels on a launched MainActivity, and for
 * MultiCallbackHandler and PluginDispatcher callbacks against binding, messaging, wake lock,
 * timeout, topic and component targets. Each test that creates an app uses its own name (alpha,
 * beta, gamma) and deletes it at the end.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import app.AppInstance
import channels.MessageChannel
import com.google.firebase.messaging.FirebaseMessaging
import components.*
import fcm.*
import heartbeat.HeartbeatTracker
import java.util.concurrent.*
import messagingplugin.MessagingPlugin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPowerManager
import plugin.bridge.PluginDispatcher

@RunWith(RobolectricTestRunner::class)
class FirebaseTest {
  private val activity = launch()
  private val options = corehost.CoreMessages.AppOptions("key", "1:2:android:3", "2", "project")

  /**
   * The first element of an error list is its code.
   */
  private fun error(reply: Any?) = (reply as List<*>)[0]

  @Test
  fun appsAreInitializedConfiguredListedAndDeleted() {
    val app = mapOf("name" to "alpha", "options" to mapOf("apiKey" to "key", "appId" to "1:2:android:3", "messagingSenderId" to "2", "projectId" to "project"))
    // The reply echoes the app's name and the options as a plain map.
    assertEquals(listOf(app), activity.call("firebase_core.initializeApp", "alpha", options))
    assertEquals(listOf(null), activity.call("firebase_core.setAutomaticDataCollectionEnabled", "alpha", false))
    assertFalse(AppInstance.getInstance("alpha").isDataCollectionDefaultEnabled())
    // initializeCore lists every live app, here only alpha, as one element.
    assertEquals(listOf(listOf(app)), activity.call("firebase_core.initializeCore"))
    assertEquals(listOf(null), activity.call("firebase_core.deleteApp", "alpha"))
    assertEquals(listOf<Any>(), AppInstance.getApps())
    // Once alpha is deleted, both calls reply with IllegalStateException as the code.
    assertEquals("IllegalStateException", error(activity.call("firebase_core.setAutomaticDataCollectionEnabled", "alpha", true)))
    assertEquals("IllegalStateException", error(activity.call("firebase_core.deleteApp", "alpha")))
  }

  @Test
  fun bindRequestCompletesWhateverTheTask() {
    for (task in listOf(task(1), task(null, Exception()))) {
      val request = BindRequest()
      MultiCallbackHandler(request, 6).onComplete(task)
      // Kind 6 completes the request's source successfully whether the task succeeded or failed.
      assertTrue(request.source.task.isSuccessful)
    }
  }

  @Test
  fun pushMessageReachesTheDartSide() {
    val received = activity.listen("firebase_messaging")
    PluginDispatcher(MessagingPlugin(MessageChannel(activity.messenger, "firebase_messaging")), 0)
      .onChanged(PushMessage("m1", mapOf("k" to "v"), mapOf("title" to "t")))
    val message = mapOf("messageId" to "m1", "data" to mapOf("k" to "v"), "notification" to mapOf("title" to "t"))
    // The listener receives one message: the method name followed by the converted map.
    assertEquals(listOf(listOf("Messaging#onMessage", message)), received)
  }

  @Test
  fun completionReleasesTheWakeLockOrCancelsTheTimeout() {
    val intent = Intent()
    WakefulIntentHelper.startWakeful(activity, intent)
    PluginDispatcher(intent, 5).onComplete(task(null))
    // Kind 5 with the intent releases the wake lock that startWakeful took.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    val timeout = Executors.newSingleThreadScheduledExecutor().schedule({}, 1, TimeUnit.HOURS)
    PluginDispatcher(timeout, 6).onComplete(task(null))
    // Kind 6 cancels a scheduled future; the hour's delay keeps it pending until then.
    assertTrue(timeout.isCancelled)
  }

  @Test
  fun topicsSyncOnlyWithAutoInitAndUnsubscribeWaitsForTheSync() {
    val messaging = FirebaseMessaging(AppInstance.initializeApp(activity, "beta", mapOf()))
    // Each row gives the auto-init setting, the data-collection flag and whether the queued
    // "S!news" entry gets synced. A set setting decides alone, and a null one follows data
    // collection.
    for ((setting, dataCollection, synced) in listOf(Triple(true, false, true), Triple(false, true, false), Triple(null, true, true), Triple(null, false, false))) {
      messaging.autoInit.autoInitEnabled = setting
      messaging.app.setAutomaticDataCollectionEnabled(dataCollection)
      val subscriber = TopicSubscriber().apply { store.queue.add("S!news") }
      PluginDispatcher(messaging, 0).onSuccess(subscriber)
      assertEquals(synced, "news" in subscriber.topics)
    }
    val subscriber = TopicSubscriber().apply { topics.add("news") }
    // Kind 0 with a topic target returns a successful task and removes that topic from the
    // subscriber.
    val task = PluginDispatcher("news", 0).then(subscriber)
    assertTrue(task.isSuccessful)
    assertFalse("news" in subscriber.topics)
    messaging.app.delete()
  }

  @Test
  fun componentFactoryHandsBackTheTargetOrBuildsATracker() {
    // Kind 0 hands back the target itself.
    assertSame(options, PluginDispatcher(options, 0).createComponent(ComponentLookup(mapOf())))
    val executor = Executors.newSingleThreadExecutor()
    val app = AppInstance.initializeApp(activity, "gamma", mapOf("appId" to "1"))
    val container = ComponentLookup(mapOf(Context::class.java to activity, AppInstance::class.java to app, ExecutorKey("background") to executor, ExecutorKey("blocking") to Executors.newCachedThreadPool()))
    val tracker = PluginDispatcher(ExecutorKey("background"), 1).createComponent(container) as HeartbeatTracker
    assertSame(executor, tracker.executor)
    // Kind 1 builds a HeartbeatTracker on the executor registered under the background key, with
    // an instance key made from the app name and appId: gamma and 1 give gamma+1.
    assertEquals("gamma+1", tracker.instanceKey)
    app.delete()
  }
}
