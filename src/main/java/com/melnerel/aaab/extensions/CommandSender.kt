package com.melnerel.aaab.extensions

import org.bukkit.command.CommandSender

/**
 * Every message gets the same fixed prefix, so callers pass only the text after it.
 */
fun CommandSender.sendMsg(message: String) = sendMessage("AAAB-v3 \u00bb $message")
