/*
 * Keeps the plugin settings in one shared map, read from config.konf in plugins/aaab-v3. Loading
 * copies the remote, gitlab and refresh_limit entries into UserAPI, Updater and Listener.
 * checkConfigFile creates the folder and a default file when they are missing and confirms the
 * file parses. loadConfig and writeConfig act only when it returns true. updateSetting changes
 * existing keys, then writes and reloads the file.
 */
package com.melnerel.aaab

import com.melnerel.aaab.api.UserAPI
import klib.objects.Konfig
import java.io.File

object Config {
    val dataFolder: String = "plugins/aaab-v3"
    val configs: MutableMap<String, Any> = hashMapOf()

    fun loadConfig() {
        if (checkConfigFile()) {
            val fileData = Konfig.parseFile(File("$dataFolder/config.konf"))
            // putAll merges into the existing map, so a key removed from the file stays from an
            // earlier load until restart.
            configs.putAll(fileData)
            if (configs.containsKey("remote")) UserAPI.remote = configs["remote"] as String
            if (configs.containsKey("gitlab")) Updater.gitlab = configs["gitlab"] as String
            // The parsed value is cast to String before toInt, so a non-numeric refresh_limit
            // throws NumberFormatException here.
            if (configs.containsKey("refresh_limit")) Listener.refreshCount = (configs["refresh_limit"] as String).toInt()
        }
    }

    fun writeConfig() {
        if (checkConfigFile()) {
            val configFile = File("$dataFolder/config.konf")
            // The current file is kept as config_old.konf, and a fresh file is created and filled
            // from the map.
            configFile.renameTo(File("$dataFolder/config_old.konf"))
            configFile.createNewFile()
            Konfig.writeFile(configs, configFile)
        }
    }

    /**
     * The getters cast stored values to String. A missing key gives "" here, -1 from getInt and
     * false from getBoolean.
     */
    fun getString(key: String): String {
        if (configs.isNotEmpty() && configs.containsKey(key)) return configs[key] as String
        return ""
    }

    fun getInt(key: String): Int {
        if (configs.isNotEmpty() && configs.containsKey(key)) return (configs[key] as String).toInt()
        return -1
    }

    fun getBoolean(key: String): Boolean {
        if (configs.isNotEmpty() && configs.containsKey(key)) return (configs[key] as String).toBoolean()
        return false
    }

    /**
     * Unknown keys are ignored, so a settings command cannot add entries. An old Int value keeps
     * its type: "15" over 10 stores 15, while "abc" makes toInt throw.
     */
    fun updateSetting(setting: Pair<String, String>) {
        if (configs.containsKey(setting.first)) {
            val oldSetting = configs[setting.first]
            when (oldSetting) {
                is Int -> configs[setting.first] = setting.second.toInt()
                is Boolean -> configs[setting.first] = setting.second.toBoolean()
                else -> configs[setting.first] = setting.second
            }
            // The file is rewritten only when the stored value actually changed, then loaded again so
            // the values in use (remote, gitlab, refresh_limit) take the change.
            if (configs[setting.first] != oldSetting) {
                writeConfig()
                loadConfig()
            }
        }
    }

    /**
     * Each creation step calls this method again. A missing folder is made, then a missing file is
     * written with defaults (updates true, refresh_limit 10), then parsing is tested. Recursion
     * ends once the file exists or a create call fails.
     */
    fun checkConfigFile(): Boolean {
        val configFolder = File(dataFolder)
        val configFile = File("${configFolder.absolutePath}/config.konf")
        Console.log("Checking config ..")
        var fileOK = false
        if (configFolder.exists() && configFolder.isDirectory) {
            if (configFile.exists() && configFile.isFile) {
                try {
                    // The result is discarded. The call only confirms the file parses without
                    // throwing.
                    Konfig.parseFile(configFile)
                    Console.log("Found config, all fine!")
                    fileOK = true
                } catch (e: Exception) {
                    Console.log("Cannot load config file: ${e.message}")
                }
            } else {
                Console.log("Cannot find config file, trying to create ..")
                if (configFile.createNewFile()) {
                    Console.log("Created file, writing default config ..")
                    val defaultConfig: Map<String, Any> = hashMapOf("updates" to true, "remote" to "https://aaab.example", "refresh_limit" to 10)
                    Konfig.writeFile(defaultConfig, configFile)
                    Console.log("Write default config, rerunning check!")
                    return checkConfigFile()
                } else Console.log("Cannot create config file!")
            }
        } else {
            Console.log("Cannot find config folder, trying to create ..")
            if (configFolder.mkdir()) {
                Console.log("Created folder, rerunning check!")
                return checkConfigFile()
            } else Console.log("Cannot create config folder!")
        }
        return fileOK
    }
}
