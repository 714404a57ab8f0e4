// Stand-in for the Firebase app registry: named apps with their options.
package app

import android.content.Context

class AppInstance private constructor(val context: Context, val name: String, val options: Map<String, String?>) {
  private var dataCollection: Boolean? = null

  fun instanceKey() = name + "+" + options["appId"]
  /**
   * Unset, this gives true at once; Firebase instead falls back to the app's manifest metadata
   * before defaulting to true.
   */
  fun isDataCollectionDefaultEnabled() = dataCollection ?: true
  fun setAutomaticDataCollectionEnabled(enabled: Boolean?) { dataCollection = enabled }
  fun delete() = synchronized(apps) { apps.remove(name) }

  companion object {
    private val apps = LinkedHashMap<String, AppInstance>()

    fun initializeApp(context: Context, name: String, options: Map<String, String?>) = synchronized(apps) {
      check(name !in apps) { "FirebaseApp name $name already exists!" }
      AppInstance(context, name, options).also { apps[name] = it }
    }

    fun getInstance(name: String) = synchronized(apps) { apps[name] } ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
    fun getApps() = synchronized(apps) { apps.values.toList() }
  }
}
