// Stand-in for Firebase's heartbeat controller and its consumers.
package heartbeat

import android.content.Context
import java.util.concurrent.Executor
import java.util.function.Supplier
import useragent.UserAgentSource

interface HeartbeatConsumer

class HeartbeatTracker(
  val context: Context,
  val instanceKey: String,
  val consumers: Set<HeartbeatConsumer>,
  val userAgent: Supplier<UserAgentSource>,
  val executor: Executor,
)
