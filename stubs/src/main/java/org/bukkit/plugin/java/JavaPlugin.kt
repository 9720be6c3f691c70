// Stand-in for the Bukkit plugin base class (no registry serves it): only what the plugin calls.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.command.PluginCommand

open class JavaPlugin {
    val server: Server = Bukkit.getServer()

    open fun onEnable() {}

    open fun onDisable() {}

    fun getCommand(name: String): PluginCommand? = server.commands[name]
}
