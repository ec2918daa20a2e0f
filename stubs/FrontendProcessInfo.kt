// Stand-in for the platform's process info.
package com.intellij.platform.frontend.split

object FrontendProcessInfo { fun isController() = System.getProperty("frontend.controller") == "true" }
