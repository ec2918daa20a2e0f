/*
 * Defines the shared user model: users and their properties keyed by RdUserId, the follower list
 * and followed id, and signals for follow, stop, retarget and jump requests. The data classes
 * compare by value, so equal ids match as map keys.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.*

data class RdUserId(val clientIdValue: String)
data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)
data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)
data class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)
class RdUserProperties(val connected: Property<Boolean>)

class UserModel {
  val users = ViewableMap<RdUserId, RdUserModel>()
  val userProperties = ViewableMap<RdUserId, RdUserProperties>()
  val followers = ViewableList<RdUserId>()
  val follow = Property<RdUserId?>(null)
  val followingRequest = Signal<RdUserFollowingRequest>()
  val stopFollowingRequest = Signal<RdUserId>()
  val followingRetarget = Signal<RdUserFollowingRetarget>()
  val jumpTo = Signal<RdUserId>()
}
