// Stand-in for the platform's project.
package com.intellij.openapi.project

/**
 * This stub is a plain class holding posted notifications, unlike the platform's Project
 * interface, which has no such list.
 */
class Project { val notifications = ArrayList<com.intellij.notification.Notification>() }
