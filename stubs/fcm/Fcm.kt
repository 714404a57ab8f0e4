// Stand-in for Firebase Messaging internals: push messages, topic operations, wakeful intents and
// bind requests waiting for the messaging service.
package fcm

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.google.android.gms.tasks.TaskCompletionSource

class BindRequest { val source = TaskCompletionSource<Void>() }

class PushMessage(val messageId: String?, val data: Map<String, String>, val notification: Map<String, String>?)

data class TopicOperation(val operation: String, val topic: String) {
  val serialized get() = "$operation!$topic"
}

/** Queues topic operations and runs them on sync, completing the tasks waiting on each. */
class TopicSubscriber {
  class Store { val queue = ArrayDeque<String>() }

  val store = Store()
  val topics = HashSet<String>()
  private val pending = HashMap<String, MutableList<TaskCompletionSource<Void>>>()

  fun addPendingTask(operation: TopicOperation, source: TaskCompletionSource<Void>) =
    synchronized(pending) { pending.getOrPut(operation.serialized) { ArrayList() }.add(source) }

  fun scheduleSync() {
    while (true) {
      val next = synchronized(store) { store.queue.removeFirstOrNull() } ?: return
      val (operation, topic) = next.split("!", limit = 2)
      synchronized(topics) { if (operation == "S") topics.add(topic) else topics.remove(topic) }
      synchronized(pending) { pending.remove(next) }?.forEach { it.setResult(null) }
    }
  }
}

/** Holds a wake lock for each intent handed to the messaging service until it is completed. */
object WakefulIntentHelper {
  private val locks = HashMap<Int, PowerManager.WakeLock>()
  private var next = 0

  fun startWakeful(context: Context, intent: Intent) = synchronized(locks) {
    val id = ++next
    val lock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fcm:$id")
    lock.acquire(60_000)
    intent.putExtra("wakeLockId", id)
    locks[id] = lock
  }

  fun completeIntent(intent: Intent) = synchronized(locks) { locks.remove(intent.getIntExtra("wakeLockId", 0)) }?.release()
}
