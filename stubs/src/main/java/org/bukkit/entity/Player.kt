// Stand-in for a Bukkit player (no registry serves it): an op has every permission, others none.
package org.bukkit.entity

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import java.util.UUID

class Player(override val name: String, val uniqueId: UUID) : CommandSender {
    /**
     * Non-ops get nothing here; in Bukkit, permissions defaulting to true apply to all.
     */
    override fun hasPermission(permission: String) = name in Bukkit.getServer().ops

    override fun sendMessage(message: String) = println("[$name] $message")
}
