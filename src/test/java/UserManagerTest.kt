/*
 * Drives a session through a follow request, its acceptance, two stop requests and Bob's removal,
 * then checks notifications, roster, followers and lead.
 */
import com.jetbrains.codeWithMe.model.*
import kotlin.test.*

class UserManagerTest {
  @Test fun usersAndFollowing() = with(Session("An<n>", "Bob")) {
    val bob = RdUserId("Bob")
    model.followers.add(bob)
    model.followingRequest.fire(RdUserFollowingRequest(bob, false))
    project.notifications[0].actions[0].actionPerformed()
    model.stopFollowingRequest.fire(bob)
    assertEquals("Following stopped", project.notifications[1].content)
    assertFails { model.stopFollowingRequest.fire(bob) }
    model.users.remove(bob)
    // Expects the roster name without the angle brackets given to Session, while the lead set
    // below keeps the raw name.
    assertEquals(listOf("Ann"), manager.connectableUsers.map { it.user.name })
    assertEquals(bob, manager.followersList[0].userId)
    manager.createUserActions(manager.connectableUsers[0].user)[0].actionPerformed()
    assertEquals("An<n>", manager.lead.value?.name)
  }
}
