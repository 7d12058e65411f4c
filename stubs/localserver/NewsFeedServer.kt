// Stand-in for the news app's feed server: serves the top stories JSON from a data file on
// loopback, at /topstories; every other path answers 404.
package localserver

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class NewsFeedServer(private val dataFile: File) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/topstories"
            val body = if (found) dataFile.readBytes() else ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The feed address, to hand to the app's feed setting. */
    val feedUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/topstories"

    override fun close() = server.stop(0)
}
