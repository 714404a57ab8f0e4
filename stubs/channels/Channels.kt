// Stand-in for the Flutter engine's channels: one messenger on which the app's handlers and the
// Dart side's handlers are registered by channel name, and messages are sent both ways.
package channels

fun interface Reply { fun reply(value: Any?) }

class Messenger {
  val handlers = LinkedHashMap<String, MessageChannel.MessageHandler>()
  fun setMessageHandler(name: String, handler: MessageChannel.MessageHandler) { handlers[name] = handler }
  /**
   * Delivers synchronously, unlike the engine, which posts to the other side.
   */
  fun send(name: String, message: Any?, reply: Reply) = handlers[name]?.onMethodCall(message, reply) ?: reply.reply(null)
}

class MessageChannel(private val messenger: Messenger, private val name: String) {
  fun interface MessageHandler { fun onMethodCall(call: Any?, result: Reply) }
  fun invokeMethod(method: String, arguments: Any?, callback: Reply?) =
    messenger.send(name, listOf(method, arguments)) { callback?.reply(it) }
}

/** An event stream to the Dart side: an event goes as [event], an error as [code, message, details]. */
class EventStream(private val messenger: Messenger, private val name: String) {
  interface Sink {
    fun success(event: Any?)
    fun error(code: String?, message: String?, details: Any?)
    fun sendError(code: String, message: String?) = error(code, message, null)
  }

  val sink = object : Sink {
    override fun success(event: Any?) = messenger.send(name, listOf(event)) {}
    override fun error(code: String?, message: String?, details: Any?) = messenger.send(name, listOf(code, message, details)) {}
  }
}
