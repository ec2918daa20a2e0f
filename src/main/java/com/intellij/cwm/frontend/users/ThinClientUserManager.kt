/*
 * Mirrors a reactive UserModel into the shared UserManager state on the frontend. bindWithModel
 * must run first, because every other method reads the lateinit model. For the service lifetime,
 * it subscribes to users, followers, the follow target, follow and stop requests, and retargets,
 * and feeds them into registered users, followersList and leadProperty. Outgoing requests fire
 * model signals inside UserRequestFollowingCookie.using, so the matching incoming handlers skip
 * changes this client made itself. Non-host users also get a kick action while an unattended-host
 * session exists.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.*

class ThinClientUserManager(project: Project) : UserManager(project) {
  // Assigned only in bindWithModel; reading it earlier throws
  // UninitializedPropertyAccessException.
  private lateinit var model: UserModel

  val cwmActionsAllowed: Boolean
    get() = !FrontendProcessInfo.isController()

  internal fun bindWithModel(userModel: UserModel) {
    model = userModel

    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      val userProperties = model.userProperties[connectableUser.user.userId] ?: return@view
      userProperties.connected.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Registration gets the entry's lifetime lt, which ends when the user leaves model.users;
    // names are sanitized first.
    model.users.view(serviceLifetime) { lt, _, rdUserModel ->
      registerUser(lt, sanitizeUser(rdUserModel))
    }

    model.followers.view(serviceLifetime) { lt, _, userId ->
      val user = model.users[userId] ?: error("Expected user with id $userId but not found")
      logger.debug { "Start following user ${user.userId.clientIdValue} ${user.name}" }
      followersList.addUnique(lt, user)
    }

    model.follow.advise(serviceLifetime) { userId ->
      if (userId == null) {
        logger.debug { "Stop following remote" }
      }
      else {
        logger.debug { "Start following remote $userId" }
      }
      // A null id clears the lead; otherwise the lead becomes the user with that id, or null if
      // users has no such id.
      if (userId == null) {
        leadProperty.set(null)
      }
      else {
        leadProperty.set(model.users[userId])
      }
    }

    model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      val user = model.users[request.userId] ?: error("Expected user with id ${request.userId} but not found")
      logger.debug { "Requested to follow user ${user.userId.clientIdValue} ${user.name}" }
      UserNotifications.askForFollowOtherUser(project, user, request.force) { startFollowing(user) }
    }

    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val currentlyFollowedUserId = lead.value?.userId

      // The id must match the followed user; if nothing is followed and userId is non-null, this
      // throws.
      if (currentlyFollowedUserId != userId) {
        error("Attempt to stop follow without following.")
      }

      // A null lead here means userId was also null, so nothing happens.
      if (lead.value != null) {
        logger.debug { "Requested to stop following" }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // Deferred with invokeLater, so the session is enabled only after this method returns and all
    // subscriptions exist.
    application.invokeLater { sessionEnabledProperty.set(true) }
  }

  private fun sanitizeUser(user: RdUserModel): RdUserModel {
    // Only the name is filtered; id and colorBucket are kept as they are.
    return RdUserModel(user.userId, user.name.replace(RdConstants.notAllowedNameCharactersRegex, ""), user.colorBucket)
  }

  override fun jumpTo(user: RdUserModel) {
    logger.debug { "Jump to user ${user.userId}" }
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // Sets follow to the id only if users contains it, else null; setRecentLead gets a new
    // Property holding lead's value at this point.
    model.follow.value = model.users.entries.singleOrNull { it.key == user.userId }?.key
    setRecentLead(Property(lead.value))
  }

  override fun stopFollowing() {
    // Snapshot taken before clearing follow, so the recent lead is the user being left.
    val existingLead = Property(lead.value)
    model.follow.value = null
    setRecentLead(existingLead)
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) =
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }

  override fun requestStopFollowing(user: RdUserModel) =
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }

  fun getUserById(id: RdUserId) = model.users[id]

  override fun getUserProperties(user: RdUserModel) = model.userProperties[user.userId]

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    val controlHost = ThinClientUnattendedHostControlHost.instance
    // A null at any step means no active session, so no kick action is added.
    val currentSession = controlHost.session.value?.model?.session?.value
    if (currentSession != null && !user.isHost()) {
      return super.createUserActions(user) + listOf(Separator(), createKickAction(currentSession, user))
    }
    return super.createUserActions(user)
  }

  companion object {
    private val logger = Logger.getInstance(ThinClientUserManager::class.java)
  }
}

/**
 * Invoking the action fires kickUser on the session with this user's id.
 */
private fun createKickAction(session: RdUnattendedSession, user: RdUserModel) =
  AnAction("Kick ${user.name}") { session.kickUser.fire(user.userId) }
