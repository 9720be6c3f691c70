/*
 * On each join, bans the player through the console ban command. A ban happens when the player's
 * dashless UUID matches a cached profile id or, if no cache exists, when UserAPI.isBanned reports
 * it. A join counter refreshes the cache every refreshCount joins by appending profiles fetched
 * from UserAPI.
 */
package com.melnerel.aaab

import com.melnerel.aaab.api.Profile
import com.melnerel.aaab.api.UserAPI
import com.melnerel.aaab.db.CacheDB
import com.melnerel.cosnixdb.CosnixDB
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.player.PlayerJoinEvent

class Listener : org.bukkit.event.Listener {
    companion object {
        /**
         * Overwritten from refresh_limit by Config.loadConfig.
         */
        var refreshCount = 10
    }
    private val cosnixDB = CosnixDB(CacheDB.DATABASE_KEY)
    private var joinCount = 0

    @EventHandler
    fun onPlayerJoin(e: PlayerJoinEvent) {
        joinCount++
        val player = e.player
        // Dashes are removed so the id compares against profile ids, e.g. "1234-abcd" becomes
        // "1234abcd".
        val uuid = player.uniqueId.toString().replace("-", "")

        fun ban() {
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "ban ${player.name} §4Usage of known Alt-Account from MC-Leaks.\nBanned using AAAB v3 (https://aaab.example)")
        }

        if (cosnixDB.contains(CacheDB.PROFILES_KEY)) {
            val profile = (cosnixDB.get(CacheDB.PROFILES_KEY) as List<Profile>).find { it.id == uuid }
            profile?.run {
                ban()
            }
        } else {
            if (UserAPI.isBanned(uuid)) {
                ban()
            }
        }

        // Every refreshCount joins, fetch the profiles added since the cached ones
        if (joinCount == refreshCount) {
            // The counter restarts whether or not a cache exists to refresh.
            joinCount = 0
            // Without a cached list, no refresh is done and joins keep asking UserAPI.
            if (cosnixDB.contains(CacheDB.PROFILES_KEY)) {
                val data = cosnixDB.get(CacheDB.PROFILES_KEY) as List<Profile>
                // The cached list is kept and the result of getAfter(data.size) is added to it. For
                // example, with 500 cached profiles, getAfter(500) is called.
                cosnixDB.rem(CacheDB.PROFILES_KEY)
                cosnixDB.set(CacheDB.PROFILES_KEY, data + UserAPI.getAfter(data.size))
            }
        }
    }
}
