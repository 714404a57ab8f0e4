// Stand-in for the Firebase Messaging SDK entry point: its app and its auto-init setting.
package com.google.firebase.messaging

import app.AppInstance

class FirebaseMessaging(@JvmField val a: AppInstance) {
  /** Auto-init: [d] is the explicit setting, read once from the stored preferences by [a]. */
  class AutoInit(private val app: AppInstance) {
    @JvmField var d: Boolean? = null
    private var initialized = false

    fun a() {
      if (initialized) return
      initialized = true
      val preferences = app.context.getSharedPreferences("com.google.firebase.messaging", 0)
      if (preferences.contains("auto_init")) d = preferences.getBoolean("auto_init", true)
    }
  }

  @JvmField val f = AutoInit(a)
}
