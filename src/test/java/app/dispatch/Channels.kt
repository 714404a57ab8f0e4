package app.dispatch

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric

/**
 * setup() runs the lifecycle through onCreate, so every channel is registered.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Plays the Dart side: sends the arguments on a channel through the messenger; the future holds the reply. */
fun MainActivity.ask(name: String, vararg args: Any?) = CompletableFuture<Any?>().also { messenger.send(name, arrayListOf(*args)) { r -> it.complete(r) } }

/**
 * The 5 second bound makes an unanswered channel fail the test with a TimeoutException instead of
 * hanging.
 */
fun MainActivity.call(name: String, vararg args: Any?): Any? = ask(name, *args).get(5, TimeUnit.SECONDS)

/** Plays the Dart side's listener on a channel: every message sent to it is kept. */
fun MainActivity.listen(name: String) = ArrayList<Any?>().also { messenger.setMessageHandler(name) { m, r -> it.add(m); r.reply(null) } }

/**
 * The task is already complete when returned, so a handler sees its final state.
 */
fun task(result: Any?, error: Exception? = null) =
  com.google.android.gms.tasks.TaskCompletionSource<Any?>().apply { if (error == null) setResult(result) else setException(error) }.task
