/*
 * Bukkit entry point that wires the plugin together on enable. It installs a Gson-backed JSON
 * handler for klib and loads the config. It then fills the profile cache with UserAPI.getAll,
 * registers the join listener and the /aaab executor, and runs one update. If "updates" is true it
 * also schedules repeating updates, and the timer is cancelled on disable.
 */
package com.melnerel.aaab

import com.melnerel.aaab.api.UserAPI
import com.melnerel.aaab.db.CacheDB
import com.melnerel.cosnixdb.CosnixDB
import com.google.gson.Gson
import klib.interfaces.Json
import klib.kLibInf
import klib.types.SemVer
import org.bukkit.plugin.java.JavaPlugin
import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask

class Plugin : JavaPlugin() {
    companion object {
        val version = SemVer(3, 6, 0)
        const val prefix = "AAAB-v3 »"
    }
    private val timer = Timer()

    override fun onEnable() {
        Console.log("Initializing AAAB-v3 [Running: $version]")
        createkLibJsonHandler()
        Config.loadConfig()
        val cosnixDB = CosnixDB(CacheDB.DATABASE_KEY)
        // The cache is filled before the listener is registered, so the first joins can already
        // use it.
        cosnixDB.set(CacheDB.PROFILES_KEY, UserAPI.getAll())
        server.pluginManager.registerEvents(Listener(), this)
        // getCommand returns null when the command is not declared in plugin.yml, in which case no
        // executor is set.
        getCommand("aaab")?.executor = Commands()
        Console.log("Initialized AAAB-v3!")
        Updater.update()
        if (Config.getBoolean("updates")) timedUpdate()
    }

    fun timedUpdate() {
        // Delays are in milliseconds: the first run comes after 60 s, then one every 180 s.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Console.log("Running timed update ..")
                // The update, with its file changes and reload, runs on the server's main thread.
                server.scheduler.runTask(this@Plugin, Runnable { Updater.update() })
            }
        }, 60000, 180000)
    }

    override fun onDisable() {
        // Cancelling stops further timer runs after the plugin is disabled.
        timer.cancel()
    }

    private fun createkLibJsonHandler() {
        kLibInf.setJsonHandler(object : Json {
            override fun fromObject(data: Any): String {
                return Gson().toJson(data)
            }

            override fun toObject(data: String, type: Type): Any? {
                return Gson().fromJson(data, type)
            }
        })
    }
}
