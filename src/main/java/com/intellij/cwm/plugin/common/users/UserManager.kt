/*
 * Keeps a project's users and following state in reactive lists and properties, while subclasses
 * supply the actual jumping and following. Users join connectableUsers wrapped as ConnectableUser
 * and drop out again when the lifetime passed with them terminates. Helper objects turn follow
 * requests and retargets into notifications.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.*

abstract class UserManager(val project: Project) {
  val serviceLifetime = Lifetime()
  val connectableUsers = ViewableList<ConnectableUser>()
  val followersList = ViewableList<RdUserModel>()
  protected val leadProperty = Property<RdUserModel?>(null)
  val lead get() = leadProperty
  var recentLead: RdUserModel? = null
    private set
  val sessionEnabledProperty = Property(false)

  // ConnectableUser keeps identity equality, so a fresh wrapper never equals a listed one and
  // addUnique's duplicate check cannot fail here.
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) = connectableUsers.addUnique(lifetime, ConnectableUser(user))

  protected fun setRecentLead(lead: Property<RdUserModel?>) { recentLead = lead.value }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  open fun createUserActions(user: RdUserModel) = listOf(AnAction("Follow") { startFollowing(user) }, AnAction("Jump To") { jumpTo(user) })
}

class ConnectableUser(val user: RdUserModel) {
  val connected = Property(false)
}

object UserNotifications {
  /**
   * With force set, the callback runs at once; otherwise it runs only when the notification's
   * Follow action is performed.
   */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, follow: () -> Unit) =
    if (force) follow() else Notification("${user.name} asks you to follow", AnAction("Follow", follow)).notify(project)

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) =
    Notification("${fromUser.name} passed following to ${toUser.name}").notify(project)
}

object UserRequestFollowingCookie {
  var isLocalChange = false
    private set

  /**
   * The flag is reset in finally, so it clears even if the block throws, and a nested call clears
   * it for the outer block too.
   */
  fun using(block: () -> Unit) = try { isLocalChange = true; block() } finally { isLocalChange = false }
}

fun RdUserModel.isHost() = userId.clientIdValue == "Host"
