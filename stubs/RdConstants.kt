// Stand-in for the protocol's constants.
package com.jetbrains.rd.platform

object RdConstants { val notAllowedNameCharactersRegex = Regex("[\\p{Cntrl}<>]") }
