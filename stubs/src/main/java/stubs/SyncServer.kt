// Stand-in for the sync server that the plugin's `remote` setting points at: it serves the
// profile ids of a text file, one a line, read anew at each request.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun HttpExchange.reply(code: Int, body: ByteArray, type: String = "application/json") {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, body.size.toLong())
    responseBody.use { it.write(body) }
}

/** GET /a, /a/N (the profiles after the first N), /i/UUID and /t/TOKEN on loopback; port 0 takes a free one. */
fun startSyncServer(port: Int, ids: File): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    createContext("/") { exchange ->
        val path = exchange.requestURI.path.split("/").drop(1)
        val profiles = ids.readLines().filter { it.isNotBlank() }
        val body = when (path[0]) {
            "a" -> profiles.drop(path.getOrNull(1)?.toInt() ?: 0).joinToString(", ", "[", "]") { "{\"id\": \"$it\"}" }
            "i" -> "{\"ok\": ${path[1] in profiles}, \"message\": \"${if (path[1] in profiles) "listed" else "not listed"}\"}"
            "t" -> "".also { println("Sync server received token ${path[1]}") }
            else -> null
        }
        if (body == null) exchange.reply(404, ByteArray(0)) else exchange.reply(200, body.toByteArray())
    }
    start()
}

fun main(args: Array<String>) {
    val server = startSyncServer(args[0].toInt(), File(args[1]))
    println("Sync server on http://127.0.0.1:${server.address.port} serving ${args[1]}")
}
