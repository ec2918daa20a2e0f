// Stand-in for the platform's application, on Swing.
package com.intellij.util

object Application { fun invokeLater(runnable: Runnable) = javax.swing.SwingUtilities.invokeLater(runnable) }

val application = Application
