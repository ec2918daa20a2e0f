// Stand-in for the platform's actions.
package com.intellij.openapi.actionSystem

/**
 * This stub runs a stored lambda with no argument, while the platform's abstract AnAction has an
 * actionPerformed that takes an event.
 */
open class AnAction(val text: String, private val perform: () -> Unit) { fun actionPerformed() = perform() }

class Separator : AnAction("-", {})
