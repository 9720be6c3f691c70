/*
 * Prints messages to standard output with the plugin prefix in front.
 */
package com.melnerel.aaab

object Console {
    fun log(stuff: Any?) {
        println("${Plugin.prefix} $stuff")
    }

    fun log(vararg stuff: Any) {
        print("${Plugin.prefix} ")
        stuff.forEach { print("$it, ") }
    }
}
