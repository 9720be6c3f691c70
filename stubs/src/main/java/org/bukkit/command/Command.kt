// Stand-in for the Bukkit command API (no registry serves it): only what the plugin calls.
package org.bukkit.command

open class Command(val name: String, val usage: String)

class PluginCommand(name: String, usage: String) : Command(name, usage) {
    /**
     * Null here; Bukkit falls back to the owning plugin.
     */
    var executor: CommandExecutor? = null
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, cmd: Command, s: String, params: Array<out String>): Boolean
}

interface CommandSender {
    val name: String

    fun hasPermission(permission: String): Boolean

    fun sendMessage(message: String)
}
