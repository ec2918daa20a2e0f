// Stand-in for the reactive protocol library.
package com.jetbrains.rd.util.reactive

class Lifetime {
  private val actions = ArrayList<() -> Unit>()
  fun onTermination(action: () -> Unit) = actions.add(action)
  /**
   * This stub runs termination actions in the order they were added, while rd's lifetimes run them
   * in reverse.
   */
  fun terminate() = actions.toList().also { actions.clear() }.forEach { it() }
  fun nested(other: Lifetime) = Lifetime().also { onTermination(it::terminate); other.onTermination(it::terminate) }
}

open class Signal<T> {
  private val handlers = ArrayList<(T) -> Unit>()
  fun fire(value: T) = handlers.toList().forEach { it(value) }
  open fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
}

class Property<T>(value: T) : Signal<T>() {
  /**
   * This stub fires on every set, even of an equal value, while rd's Property skips a set that
   * leaves the value unchanged.
   */
  var value = value
    set(value) { field = value; fire(value) }
  fun set(value: T) { this.value = value }
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = super.advise(lifetime, handler).also { handler(value) }
}

fun <T> Property<T>.flowInto(lifetime: Lifetime, target: Property<T>) = advise(lifetime) { target.value = it }

class ViewableList<T> : ArrayList<T>() {
  private val lifetimes = ArrayList<Lifetime>()
  private val added = Signal<Int>()
  override fun add(element: T) = super.add(element).also { lifetimes += Lifetime(); added.fire(size - 1) }
  override fun remove(element: T): Boolean {
    val index = indexOf(element)
    if (index >= 0) lifetimes.removeAt(index).terminate()
    return super.remove(element)
  }
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val show = { index: Int -> handler(lifetime.nested(lifetimes[index]), index, this[index]) }
    indices.forEach(show)
    added.advise(lifetime, show)
  }
}

class ViewableMap<K, V> : LinkedHashMap<K, V>() {
  private val lifetimes = HashMap<K, Lifetime>()
  private val added = Signal<K>()
  override fun put(key: K, value: V) = remove(key).also { super.put(key, value); lifetimes[key] = Lifetime(); added.fire(key) }
  override fun remove(key: K) = lifetimes.remove(key)?.terminate().let { super.remove(key) }
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val show = { key: K -> handler(lifetime.nested(lifetimes.getValue(key)), key, getValue(key)) }
    keys.toList().forEach(show)
    added.advise(lifetime, show)
  }
}
