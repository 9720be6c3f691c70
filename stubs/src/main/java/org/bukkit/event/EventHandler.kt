// Stand-in for the Bukkit event API (no registry serves it): only what the plugin calls.
package org.bukkit.event

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

interface Listener
