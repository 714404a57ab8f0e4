package corehost

import android.content.Context
import channels.Reply
import com.google.android.gms.tasks.TaskCompletionSource

class CoreMessages {
  interface CoreHostApi
}

class CorePlugin(context: Context) : n8.b_2(context), CoreMessages.CoreHostApi {
  companion object {
    fun listenToResponse(source: TaskCompletionSource<Any?>, result: n8.f_2.g_2<Any?>) = b(source, result)
  }
}

class AppResultAdapter(reply: ArrayList<Any?>, result: Reply) : n8.c_2(reply, { result.reply(it) })

class CoreResultAdapter(reply: ArrayList<Any?>, result: Reply) : n8.g_2(reply, { result.reply(it) })
