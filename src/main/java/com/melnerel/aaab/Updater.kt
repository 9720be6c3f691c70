/*
 * Checks a GitLab project's tags for a newer plugin version and, when the "updates" config flag is
 * on, installs it. update() chooses between checkUpdate, which only logs how the versions compare,
 * and actualUpdate, which downloads the build artifact into a temp file, copies it into plugins,
 * deletes the running jar and then reloads the server. Both read the first tag returned and drop
 * its first "v" before parsing it as a SemVer. Any exception from either path is caught and logged
 * in update.
 */
package com.melnerel.aaab

import com.melnerel.aaab.db.CacheDB
import com.melnerel.cosnixdb.CosnixDB
import klib.extensions.toFile
import klib.types.SemVer
import org.bukkit.Bukkit
import org.gitlab4j.api.GitLabApi
import java.io.File
import java.net.URI

object Updater {
    /**
     * The base URL must end with a slash, because artifactURI appends "api/v4/..." directly to it.
     */
    var gitlab = "https://gitlab.example/"

    /**
     * This is a getter, so it picks up later changes to gitlab; actualUpdate replaces {ver}, so
     * 1.2.3 gives aaab-1.2.3-all.jar.
     */
    val artifactURI get() = "${gitlab}api/v4/projects/125/jobs/artifacts/master/raw/build/libs/aaab-{ver}-all.jar?job=build"

    /**
     * The temp file is created once, when the object initializes, and every download reuses it as
     * its target.
     */
    private val updatedFile = createTempFile()

    private fun downloadFile(uri: String, file: File) {
        println("Begin download of $uri")
        URI(uri).toURL().openStream().toFile(file)
    }

    private val cosnixDB = CosnixDB(CacheDB.DATABASE_KEY)

    fun checkUpdate() {
        println("Checking for available Updates.")
        val gitlabApi = GitLabApi(gitlab,"")

        // Uses whatever tag comes first in the list, so "v1.4.0" is parsed as 1.4.0; an empty list
        // throws, and update() catches that.
        val latestVersion = SemVer.parse(gitlabApi.tagsApi.getTags("125")[0].name.replaceFirst("v", ""))

        if (latestVersion > Plugin.version) Console.log("Update available! (Running: ${Plugin.version}, Available: ${latestVersion})")
        else Console.log("No Update Available! (Running: ${Plugin.version}, Available: ${latestVersion})")

    }

    fun actualUpdate() {
        println("Checking for available Updates.")
        val gitlabApi = GitLabApi(gitlab,"")

        val latestVersion = SemVer.parse(gitlabApi.tagsApi.getTags("125")[0].name.replaceFirst("v", ""))

        if (latestVersion > Plugin.version) {
            Console.log("Updating! (Running: ${Plugin.version}, Available: ${latestVersion})")
            println("Downloading $latestVersion from GitLab-Server.")
            downloadFile(artifactURI.replace("{ver}", latestVersion.toString()), updatedFile)
            val newPlugin = File("plugins/aaab-${latestVersion}.jar")
            // copyTo does not overwrite by default, so an existing jar of the same name is removed
            // first.
            if (newPlugin.exists()) newPlugin.delete()

            Console.log("Installing new plugin $latestVersion")
            // The copy runs before the old jars are deleted, so a failed copy throws while the old
            // plugin is still in place.
            updatedFile.copyTo(newPlugin)

            Console.log("Removing old plugin ${Plugin.version}")
            val oldPlugin = File("plugins/aaab-${Plugin.version}.jar")
            // The unversioned aaab.jar is also removed, so only the new versioned jar stays
            // loaded.
            val oldPlugComp = File("plugins/aaab.jar")

            if (oldPlugin.exists()) oldPlugin.delete()

            if (oldPlugComp.exists()) oldPlugComp.delete()

            Console.log("Reloading Server")
            // The reload comes after the jars are swapped, so the server loads the new plugin.
            Bukkit.getServer().reload()

            Console.log("Finished Installation of AAAB Update!")
        } else Console.log("No Update Available! (Running: ${Plugin.version}, Available: ${latestVersion})")
    }

    fun update() {
        // A failed lookup or download is logged, so neither the start nor the timed update ends on it.
        try {
            // True installs the update; otherwise the versions are only compared and logged.
            if (Config.getBoolean("updates")) actualUpdate()
            else checkUpdate()
        } catch (e: Exception) {
            Console.log("Update failed: $e")
        }
    }
}
