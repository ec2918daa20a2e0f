/*
 * Exposes one shared holder whose optional session leads, through nested nullable properties, to a
 * signal carrying the id of a user to kick.
 */
package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.reactive.*

class ThinClientUnattendedHostControlHost {
  val session = Property<UnattendedHostSession?>(null)

  companion object { val instance = ThinClientUnattendedHostControlHost() }
}

class UnattendedHostSession(val model: UnattendedHostModel)

class UnattendedHostModel { val session = Property<RdUnattendedSession?>(null) }

class RdUnattendedSession { val kickUser = Signal<RdUserId>() }
