// Stand-in for the Firebase Messaging SDK entry point: its app and its auto-init setting.
package com.google.firebase.messaging

import android.content.Context
import app.AppInstance

class FirebaseMessaging(val app: AppInstance) {
  /** Auto-init: [autoInitEnabled] is the explicit setting, read once from the stored preferences by [initialize]. */
  class AutoInit(private val app: AppInstance) {
    var autoInitEnabled: Boolean? = null
    private var initialized = false

    fun initialize() {
      if (initialized) return
      initialized = true
      val preferences = app.context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
      if (preferences.contains("auto_init")) autoInitEnabled = preferences.getBoolean("auto_init", true)
    }
  }

  val autoInit = AutoInit(app)
}
