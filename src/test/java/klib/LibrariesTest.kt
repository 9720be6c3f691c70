/*
 * Checks the public calls of the bundled libraries one at a time: the CosnixDB store and its
 * flags, Konfig parsing and writing, the Sha1 and Sha256 digests, and kSock's file watching. Each
 * test builds its own store or temp file.
 */
package klib

import com.melnerel.cosnixdb.CosnixDB
import com.melnerel.cosnixdb.StoreFlags
import com.melnerel.cosnixdb.blobOf
import com.melnerel.cosnixdb.storeFlagsOf
import klib.exceptions.KonfigParseException
import klib.objects.Konfig
import klib.objects.hash.Sha1
import klib.objects.hash.Sha256
import klib.objects.kSock
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections

/** The bundled libraries' public calls: CosnixDB, Konfig, the hashes and kSock. */
class LibrariesTest {

    @Test
    fun `CosnixDB sets, gets, removes and clears its own store`() {
        val db = CosnixDB()
        db["a"] = 1
        // Without allowKeyOverride, a second set of the same key is expected to keep the first
        // value, which is why "a" still reads 1.
        db["a"] = 2
        db.puts(blobOf("b", "x"), blobOf("c", "y"))
        assertEquals(1, db["a"])
        assertTrue("b" in db)
        // A get over several keys skips the missing ones, giving two results for three keys.
        assertEquals(listOf("x", "y"), db["b", "missing", "c"].map { it.data })
        assertEquals(3, db.size)
        assertTrue(db.remove("a"))
        assertNull(db["a"])
        val other = db.dec()
        assertTrue(!other && other.uuid != db.uuid)
        assertTrue(!db.asEmpty())
    }

    @Test
    fun `CosnixDB store flags`() {
        val override = CosnixDB(allowKeyOverride = true)
        override["k"] = 1
        override["k"] = 2
        assertEquals(2, override["k"])
        assertEquals(1, override.size)

        val denyKeyDelete = CosnixDB(denyKeyDelete = true)
        denyKeyDelete["k"] = 1
        // With denyKeyDelete, remove is refused and reports false.
        assertFalse(denyKeyDelete.remove("k"))
        assertTrue(!denyKeyDelete.asEmpty())

        val denyStoreDelete = CosnixDB(denyStoreDelete = true)
        denyStoreDelete["k"] = 1
        // With denyStoreDelete, entries survive asEmpty, yet single keys can still be removed.
        assertEquals(1, denyStoreDelete.asEmpty().size)
        assertTrue(denyStoreDelete.remove("k"))

        assertEquals(listOf(StoreFlags.ALLOW_KEY_OVERRIDE, StoreFlags.DENY_STORE_DELETE), storeFlagsOf(0, 2, 3, 0x10))
    }

    @Test
    fun `Konfig parses, refuses and writes`() {
        // Comment lines and blank lines are skipped, and only the first '=' splits a line, so url
        // keeps "a=b".
        assertEquals(mapOf("port" to "3", "url" to "a=b"), Konfig.parse(listOf("# comment", "", "port=3", "url=a=b")))
        assertThrows(KonfigParseException::class.java) { Konfig.parse(listOf("port=3", "nothing")) }
        // A line without '=' and a repeated key each make the whole parse fail.
        assertThrows(KonfigParseException::class.java) { Konfig.parse(listOf("port=3", "port=4")) }
        val file = File.createTempFile("konfig", ".konf")
        // writeFile turns each value into text, so the Int 3 reads back as "3".
        Konfig.writeFile(mapOf("port" to 3, "foo" to "bar"), file)
        assertEquals(mapOf("port" to "3", "foo" to "bar"), Konfig.parseFile(file))
    }

    @Test
    fun `Sha1 and Sha256 give lowercase hex`() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1.hash("abc").hex)
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Sha256.hash("abc".toByteArray()).hex)
    }

    @Test
    fun `kSock hands each change another writer makes to the block once`() {
        val file = File.createTempFile("ksock", ".sock")
        val received = Collections.synchronizedList(mutableListOf<String>())
        val readers = Collections.synchronizedList(mutableListOf<InputStreamReader>())
        kSock.open(file.path, 20) { received += it.readText(); readers += it }
        // The sleep before writing gives the watcher time to start, and the sleep after gives it
        // time to deliver the change.
        Thread.sleep(100)
        file.writeText("hello")
        Thread.sleep(300)
        assertEquals(listOf("hello"), received)
        // After delivery the file is expected to be emptied, and the reader the block received is
        // closed once the block returns, so reading from it throws.
        assertEquals("", file.readText())
        assertThrows(IOException::class.java) { readers[0].read() }
    }
}
