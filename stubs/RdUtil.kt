// Stand-in for the protocol library's helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.reactive.Lifetime

fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this)
  add(value)
  lifetime.onTermination { remove(value) }
}
