package hostapi

object GeneratedApi {
  interface HostApi

  class Settings(val values: Map<String, Any?>)

  class Options(val values: Map<String, Any?>)

  fun wrapError(exc: Throwable): List<Any?> = errors.ErrorWrapper.wrapError(exc)
}

/** Keeps this app's named switches: whether each is enabled, with the settings and options it was given. */
class HostApiImpl : GeneratedApi.HostApi {
  fun interface Callback { fun dispose(): Any? }

  val switches = HashMap<String, Map<String, Any?>>()

  fun handle(name: String?, enabled: Boolean?, settings: GeneratedApi.Settings?, options: GeneratedApi.Options?): Map<String, Any?> {
    // A null name throws IllegalArgumentException, which reaches the caller with that class name
    // as its code.
    requireNotNull(name) { "A switch needs a name." }
    // Later maps win on a clashing key: options over settings, and "enabled" over both. Null
    // counts as false. E.g. {interval=5} + {wifi=true} + true gives {interval=5, wifi=true,
    // enabled=true}.
    val state = settings?.values.orEmpty() + options?.values.orEmpty() + ("enabled" to (enabled ?: false))
    // Writes lock on the map itself, so readers of switches must hold the same lock.
    synchronized(switches) { switches[name] = state }
    return state
  }
}
