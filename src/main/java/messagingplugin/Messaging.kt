/*
 * MessagingPlugin holds the channel to the Dart side; MessageConverter turns a push message's id,
 * data and notification into a map.
 */
package messagingplugin

import channels.MessageChannel
import fcm.PushMessage

class MessagingPlugin(val channel: MessageChannel)

object MessageConverter {
  fun toMap(message: PushMessage) = mapOf("messageId" to message.messageId, "data" to message.data, "notification" to message.notification)
}
