// Stand-in for the Bukkit join event (no registry serves it).
package org.bukkit.event.player

import org.bukkit.entity.Player

class PlayerJoinEvent(val player: Player)
