// Stand-in for the Bukkit plugin manager (no registry serves it): hands each event to the
// @EventHandler methods of the registered listeners that take it.
package org.bukkit.plugin

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

class PluginManager {
    private val listeners = mutableListOf<Listener>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listeners += listener
    }

    /**
     * A throwing handler propagates here; Bukkit logs it instead.
     */
    fun callEvent(event: Any) = listeners.forEach { listener ->
        listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes.singleOrNull()?.isInstance(event) == true }
            .forEach { it.invoke(listener, event) }
    }
}
