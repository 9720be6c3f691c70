/*
 * Sends a command sender messages prefixed by Plugin.prefix and a space.
 */
package com.melnerel.aaab.extensions

import com.melnerel.aaab.Plugin
import org.bukkit.command.CommandSender

fun CommandSender.sendMsg(message: String) = sendMessage("${Plugin.prefix} $message")
