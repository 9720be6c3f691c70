/*
 * Handles the /aaab command and always returns true except for an unknown or refused first
 * argument. With no arguments it replies with the plugin version. "settings" needs
 * aaab.see_settings and either shows the config map or, with "set" and aaab.set_settings, changes
 * one entry through Config.updateSetting. "token" forwards a 16-character token through
 * UserAPI.sendToken.
 */
package com.melnerel.aaab

import com.melnerel.aaab.api.UserAPI
import com.melnerel.aaab.extensions.sendMsg
import klib.functions.pairOf
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.event.EventHandler

class Commands : CommandExecutor {

    @EventHandler
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, params: Array<out String>): Boolean {
        if (cmd.name == "aaab") {
            if (params.isNotEmpty()) {
                if (params[0] == "settings" && sender.hasPermission("aaab.see_settings")) {
                    // Exactly four params are needed to set, as in "settings set refresh_limit
                    // 20". Any other count lists the settings. Four params without "set" or
                    // without aaab.set_settings send nothing and still return true.
                    if (params.size == 4) {
                        if (params[1] == "set" && sender.hasPermission("aaab.set_settings")) {
                            val setting = params[2]
                            val value = params[3]
                            Config.updateSetting(pairOf(setting, value))
                            sender.sendMsg("Updated setting '$setting'")
                        }
                    } else {
                        Console.log("Player ${sender.name} issued command '/aaab settings', got: ${Config.configs}")
                        sender.sendMsg("Settings: ${Config.configs}")
                    }
                } else if (params[0] == "token" && params.size > 1 && params[1].length == 16) {
                    Console.log("Player ${sender.name} issued command '/aaab token', sending to remote")
                    UserAPI.sendToken(params[1])
                    sender.sendMsg("The token has been send to the AAAB-Server!")
                } else {
                    Console.log("Player ${sender.name} tried issued command '/aaab ${params[0]}', but has no perms or the command is unknown")
                    // Returning false makes Bukkit show the command's usage text to the sender.
                    return false
                }
            } else sender.sendMsg("AltAccountAutoBan v${Plugin.version} by Alex Example")
        }
        return true
    }
}
