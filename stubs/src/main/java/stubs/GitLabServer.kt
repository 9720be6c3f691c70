// Stand-in for the GitLab server that Updater asks for tags and release jars: it serves the jars
// named aaab-X.Y.Z-all.jar of a folder as project 125's tags and build artifacts.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** GET /api/v4/projects/125/repository/tags (newest first) and the artifact of each version, on loopback. */
fun startGitLabServer(port: Int, releases: File): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    createContext("/api/v4/projects/125/") { exchange ->
        val path = exchange.requestURI.path
        val versions = releases.list().orEmpty().mapNotNull { Regex("aaab-(\\d+\\.\\d+\\.\\d+)-all\\.jar").matchEntire(it)?.groupValues?.get(1) }
            .sortedByDescending { version -> version.split(".").fold(0L) { sum, part -> sum * 100000 + part.toLong() } }
        val jar = File(releases, path.substringAfterLast("/"))
        when {
            path.endsWith("/repository/tags") -> exchange.reply(200, versions.joinToString(", ", "[", "]") { "{\"name\": \"v$it\"}" }.toByteArray())
            path.contains("/jobs/artifacts/master/raw/build/libs/") && jar.isFile -> exchange.reply(200, jar.readBytes(), "application/java-archive")
            else -> exchange.reply(404, ByteArray(0))
        }
    }
    start()
}

fun main(args: Array<String>) {
    val server = startGitLabServer(args[0].toInt(), File(args[1]))
    println("GitLab stand-in on http://127.0.0.1:${server.address.port}/ serving ${args[1]}")
}
