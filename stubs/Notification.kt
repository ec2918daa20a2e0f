// Stand-in for the platform's notifications.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

class Notification(val content: String, vararg val actions: AnAction) {
  /**
   * This stub prints the content and records it on the project, while the platform's notify shows
   * it in the IDE.
   */
  fun notify(project: Project) = println(content).also { project.notifications += this }
}
