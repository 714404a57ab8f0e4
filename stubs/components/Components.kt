// Stand-in for Firebase's component runtime: a container of components by class or qualifier key.
package components

import java.util.function.Supplier

data class ExecutorKey(val name: String)

fun interface InstanceFactory { fun createComponent(container: ComponentLookup): Any? }

@Suppress("UNCHECKED_CAST")
class ComponentLookup(private val components: Map<Any, Any>) {
  fun <T> get(type: Class<T>) = components[type] as T
  fun <T> getAll(type: Class<T>): Set<T> = components.values.filterIsInstance(type).toSet()
  fun <T> getProvider(type: Class<T>) = Supplier { get(type) }
  fun getQualified(key: ExecutorKey) = components[key]
}
