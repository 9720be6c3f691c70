// Stand-in for a Bukkit server (no registry serves one): it loads the plugins, then reads typed
// lines from standard input on its main thread, which also runs scheduled tasks. Only what the
// plugin calls is here.
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.URLClassLoader
import java.util.UUID
import kotlin.concurrent.thread

object Bukkit {
    internal lateinit var running: Server

    fun getServer(): Server = running

    fun getConsoleSender(): CommandSender = running.console
}

class Server {
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()
    val plugins = mutableListOf<JavaPlugin>()
    val commands = mutableMapOf<String, PluginCommand>()
    val ops = mutableSetOf<String>()
    val console = object : CommandSender {
        override val name = "CONSOLE"
        override fun hasPermission(permission: String) = true
        override fun sendMessage(message: String) = println(message)
    }

    init {
        Bukkit.running = this
    }

    /** Loads the plugin of the plugin.yml that the loader holds, registers its commands and enables it. */
    @Suppress("UNCHECKED_CAST")
    fun load(loader: ClassLoader) {
        val description = Yaml().load<Map<String, Any>>(loader.getResourceAsStream("plugin.yml"))
        (description["commands"] as Map<String, Map<String, Any>?>?)?.forEach { (name, properties) ->
            commands[name] = PluginCommand(name, properties?.get("usage")?.toString() ?: "/$name")
        }
        val plugin = loader.loadClass(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugins += plugin
        try {
            plugin.onEnable()
        } catch (e: Exception) {
            println("Error occurred while enabling ${description["name"]}: $e")
        }
    }

    /** Runs a command line for the sender; a command whose executor returns false shows its usage. */
    fun dispatchCommand(sender: CommandSender, line: String): Boolean {
        val words = line.trim().split(" ")
        // ban and reload only print here, unlike Bukkit, which bans the player and reloads
        // plugins.
        when (words[0]) {
            "ban" -> println("Banned ${words[1]}: ${words.drop(2).joinToString(" ")}")
            "reload" -> reload()
            else -> {
                val command = commands[words[0]] ?: return false.also { println("Unknown command: ${words[0]}") }
                if (command.executor?.onCommand(sender, command, words[0], words.drop(1).toTypedArray()) == false) {
                    // Sent verbatim here; Bukkit replaces <command> with the label.
                    sender.sendMessage(command.usage)
                }
            }
        }
        return true
    }

    fun reload() = println("Reloading the server")

    /** One typed line: join NAME UUID, op NAME, as NAME COMMAND..., stop, or a console command. */
    fun handle(line: String) {
        val words = line.trim().split(" ")
        when (words[0]) {
            "join" -> pluginManager.callEvent(PlayerJoinEvent(Player(words[1], UUID.fromString(words[2]))))
            "op" -> ops += words[1]
            "as" -> dispatchCommand(Player(words[1], UUID.randomUUID()), words.drop(2).joinToString(" "))
            "stop" -> plugins.forEach { it.onDisable() }
            "" -> {}
            else -> dispatchCommand(console, line)
        }
    }
}

fun main() {
    val server = Server()
    File("plugins").listFiles { file -> file.name.endsWith(".jar") }?.sorted()?.forEach {
        server.load(URLClassLoader(arrayOf(it.toURI().toURL()), Server::class.java.classLoader))
    }
    println("Done! Type join NAME UUID, op NAME, as NAME COMMAND..., a console command, or stop.")
    // The main thread runs each typed line and each scheduled task in turn; the end of input stops.
    var stopped = false
    thread(isDaemon = true) {
        (generateSequence(::readLine) + "stop").forEach { line ->
            server.scheduler.tasks.put(Runnable { stopped = line.trim() == "stop"; server.handle(line) })
        }
    }
    while (!stopped) {
        try {
            server.scheduler.tasks.take().run()
        } catch (e: Exception) {
            println("Error: $e")
        }
    }
}
