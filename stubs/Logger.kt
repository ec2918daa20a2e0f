// Stand-in for the platform's logger.
package com.intellij.openapi.diagnostic

class Logger(val logger: java.util.logging.Logger) {
  companion object { fun getInstance(type: Class<*>) = Logger(java.util.logging.Logger.getLogger(type.name)) }
}

/**
 * Logs to java.util.logging at FINE level.
 */
fun Logger.debug(message: () -> String) = logger.fine(message)
