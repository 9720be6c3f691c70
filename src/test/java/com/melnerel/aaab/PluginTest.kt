/*
 * Drives the plugin end to end: each test starts a fresh Server, loads the plugin from plugin.yml
 * on the test class path, then sends typed lines and captures what gets printed. The plugin
 * reaches two local HTTP servers, both on free loopback ports: a sync server that serves profile
 * ids from profiles.txt, and a GitLab server that serves release jars from the releases folder.
 * JUnit builds a new instance for each test, so the field initializers reset both files and start
 * new servers every time.
 */
package com.melnerel.aaab

import com.melnerel.aaab.api.Profile
import com.melnerel.aaab.db.CacheDB
import com.melnerel.cosnixdb.CosnixDB
import klib.objects.Konfig
import org.bukkit.Server
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.startGitLabServer
import stubs.startSyncServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.UUID

/** Each job through the stand-in server with the plugin loaded, against the sync server and GitLab stand-ins. */
class PluginTest {
    /**
     * Emptied on construction; the sync server rereads it on every request, so ids appended during
     * a test are served at once.
     */
    private val ids = File("profiles.txt").apply { writeText("") }
    private val releases = File("releases").apply { deleteRecursively(); mkdirs() }
    private val sync = startSyncServer(0, ids)
    private val gitlab = startGitLabServer(0, releases)
    private val alt = UUID.randomUUID()
    private val other = UUID.randomUUID()
    private lateinit var server: Server

    /**
     * Both HTTP servers were bound to port 0, so the real ports are read back from them; updates
     * stays false unless a test asks for it.
     */
    private fun config(updates: Boolean = false) = arrayOf("updates=$updates", "remote=http://127.0.0.1:${sync.address.port}",
        "gitlab=http://127.0.0.1:${gitlab.address.port}/", "refresh_limit=2")

    /**
     * Ids are written without dashes, one per line, which is the form Profile.id holds.
     */
    private fun listed(vararg uuids: UUID) = ids.appendText(uuids.joinToString("") { it.toString().replace("-", "") + "\n" })

    private fun output(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        // The finally block restores the real stdout even when the block throws, so later output
        // is not swallowed.
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }

    /** Starts the server with config.konf holding these lines (none: no file) and gives what it printed. */
    private fun start(vararg lines: String) = output {
        // Removes any config left by an earlier test; when no lines are given, the plugin must
        // write its own default config.
        File("plugins/aaab-v3").deleteRecursively()
        if (lines.isNotEmpty()) File("plugins/aaab-v3").apply { mkdirs() }.resolve("config.konf").writeText(lines.joinToString("\n"))
        // Clears the shared cache store so that profiles cached by an earlier start cannot satisfy
        // this test.
        CosnixDB(CacheDB.DATABASE_KEY).asEmpty()
        // Constructing a Server makes it Bukkit's running server, which JavaPlugin reads when it
        // is constructed, so this must happen before load.
        server = Server()
        server.load(javaClass.classLoader)
    }

    private fun typed(line: String) = output { server.handle(line) }

    @AfterEach
    fun stop() {
        server.handle("stop")
        sync.stop(0)
        gitlab.stop(0)
    }

    @Test
    fun `start writes the default config and registers aaab`() {
        assertTrue(start().contains("Initialized AAAB-v3!"))
        assertEquals(mapOf("updates" to "true", "remote" to "https://aaab.example", "refresh_limit" to "10"),
            Konfig.parseFile("plugins/aaab-v3/config.konf"))
        assertTrue(server.commands["aaab"]!!.executor is Commands)
    }

    @Test
    fun `start fills the cache from the sync server`() {
        listed(alt, other)
        start(*config())
        @Suppress("UNCHECKED_CAST")
        val cached = CosnixDB(CacheDB.DATABASE_KEY)[CacheDB.PROFILES_KEY] as List<Profile>
        assertEquals(listOf(alt, other).map { it.toString().replace("-", "") }, cached.map { it.id })
    }

    @Test
    fun `stop ends the update timer`() {
        start(*config())
        typed("stop")
        // After onDisable, a direct timedUpdate call is expected to throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { (server.plugins[0] as Plugin).timedUpdate() }
    }

    @Test
    fun `a listed player joining is banned, an unlisted one is not`() {
        listed(alt)
        start(*config())
        // The ban text comes from the server's ban console command, which prints "Banned NAME:
        // reason".
        assertTrue(typed("join Alt $alt").contains("Banned Alt: §4Usage of known Alt-Account"))
        assertFalse(typed("join Ok $other").contains("Banned"))
    }

    @Test
    fun `with no cache the sync server decides each join`() {
        listed(alt)
        start(*config())
        // Removing the profile list after start leaves no cache, so each join has to be decided by
        // the sync server's /i/UUID answer.
        CosnixDB(CacheDB.DATABASE_KEY).remove(CacheDB.PROFILES_KEY)
        assertTrue(typed("join Alt $alt").contains("Banned Alt"))
        assertFalse(typed("join Ok $other").contains("Banned"))
    }

    @Test
    fun `every refresh_limit joins the profiles added meanwhile join the cache`() {
        listed(alt)
        start(*config())
        val added = UUID.randomUUID()
        // This id is added after the cache was filled, so only a refresh can make this player
        // banned.
        listed(added)
        typed("join Ok $other")
        // With refresh_limit=2, the second join syncs. The expected 1 matches the single profile
        // (alt) cached at start, and the sync server's /a/N skips the first N ids.
        assertTrue(typed("join Ok $other").contains("Syncing with http://127.0.0.1:${sync.address.port} on 1"))
        assertTrue(typed("join Added $added").contains("Banned Added"))
        assertTrue(typed("join Alt $alt").contains("Banned Alt"))
    }

    @Test
    fun `aaab answers the version`() {
        start(*config())
        assertTrue(typed("aaab").contains("AAAB-v3 » AltAccountAutoBan v3.6.0"))
    }

    @Test
    fun `aaab settings shows the settings to a sender with the permission`() {
        start(*config())
        typed("op Bob")
        // Bob is an op, so Player.hasPermission returns true, and Player.sendMessage prefixes each
        // reply with [Bob].
        assertTrue(typed("as Bob aaab settings").contains("[Bob] AAAB-v3 » Settings: {"))
    }

    @Test
    fun `aaab settings set changes a setting that exists and keeps the old file`() {
        start(*config())
        typed("aaab settings set refresh_limit 1")
        typed("aaab settings set unknown 1")
        // With refresh_limit now 1, the first join syncs; no ids are listed, so the count is 0.
        assertTrue(typed("join Ok $other").contains("Syncing with http://127.0.0.1:${sync.address.port} on 0"))
        assertEquals(mapOf("updates" to "false", "refresh_limit" to "1"),
            Konfig.parseFile("plugins/aaab-v3/config.konf").filterKeys { it in listOf("updates", "refresh_limit", "unknown") })
        // The file as it was before the change is kept as config_old.konf, which still holds
        // refresh_limit 2.
        assertEquals("2", Konfig.parseFile("plugins/aaab-v3/config_old.konf")["refresh_limit"])
    }

    @Test
    fun `aaab token sends a token of 16 characters to the sync server`() {
        start(*config())
        assertTrue(typed("aaab token 0123456789abcdef").contains("Sync server received token 0123456789abcdef"))
        val short = typed("aaab token 0123456789abcde")
        // A 15-character token must show the usage and never reach the sync server.
        assertTrue(short.contains("Usage: /aaab"))
        assertFalse(short.contains("received token"))
    }

    @Test
    fun `an unknown sub-command or a missing permission shows the usage`() {
        start(*config())
        typed("op Bob")
        assertTrue(typed("as Bob aaab unknown").contains("[Bob] Usage: /aaab"))
        // Eve was never made an op, so hasPermission is false and she gets the usage, just as an
        // unknown sub-command does.
        assertTrue(typed("as Eve aaab settings").contains("[Eve] Usage: /aaab"))
    }

    @Test
    fun `with updates off a newer tag is logged as available`() {
        val none = start(*config())
        // With no jars the tag list is empty. The failure must be logged without escaping
        // onEnable, which Server.load would otherwise report as an enabling error.
        assertTrue(none.contains("Update failed: java.lang.IndexOutOfBoundsException") && !none.contains("Error occurred while enabling"))
        File(releases, "aaab-3.6.0-all.jar").writeText("3.6.0")
        assertTrue(start(*config()).contains("No Update Available! (Running: 3.6.0, Available: 3.6.0)"))
        File(releases, "aaab-3.10.0-all.jar").writeText("3.10.0")
        // 3.10.0 must rank above 3.6.0 by number, not as text. The GitLab server folds the parts
        // in base 100000, giving 30001000000 for 3.10.0 against 30000600000 for 3.6.0.
        assertTrue(start(*config()).contains("Update available! (Running: 3.6.0, Available: 3.10.0)"))
    }

    @Test
    fun `with updates on a newer release is installed and the server reloads`() {
        File(releases, "aaab-3.7.0-all.jar").writeText("3.7.0")
        File("plugins").mkdirs()
        File("plugins/aaab-3.6.0.jar").writeText("3.6.0")
        File("plugins/aaab.jar").writeText("3.6.0")
        // The 3.7.0 artifact must be copied into plugins and both old jars deleted; "Reloading the
        // server" is the text Server.reload prints.
        assertTrue(start(*config(updates = true)).contains("Reloading the server"))
        assertEquals("3.7.0", File("plugins/aaab-3.7.0.jar").readText())
        assertFalse(File("plugins/aaab-3.6.0.jar").exists() || File("plugins/aaab.jar").exists())
    }
}
