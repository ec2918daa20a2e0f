// Stand-in for the host, and the start.
import com.intellij.cwm.frontend.users.ThinClientUserManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.util.reactive.Property

class Session(vararg names: String) {
  val project = Project()
  val model = UserModel()
  val manager = ThinClientUserManager(project).apply { bindWithModel(model) }

  init {
    names.forEachIndexed { colorBucket, name ->
      val id = RdUserId(name)
      model.userProperties[id] = RdUserProperties(Property(true))
      model.users[id] = RdUserModel(id, name, colorBucket)
    }
  }
}

fun main(args: Array<String>) = println(Session(*args).manager.connectableUsers.joinToString { it.user.name })
