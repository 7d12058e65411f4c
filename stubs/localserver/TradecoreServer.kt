// Stand-in for the ad SDK's server: serves the remote config from a data file at sdk/v1/config
// and records every event posted to sdk/v1/events, on loopback. Other paths answer 404.
package localserver

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class TradecoreServer(private val configFile: File) : Closeable {

    /** The bodies posted to sdk/v1/events, in the order they came. */
    val events: MutableList<String> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val route = "${exchange.requestMethod} ${exchange.requestURI.path}"
            val body = when (route) {
                "GET /sdk/v1/config" -> configFile.readBytes()
                "POST /sdk/v1/events" -> {
                    events.add(exchange.requestBody.readBytes().decodeToString())
                    "{}".toByteArray()
                }
                else -> null
            }
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        start()
    }

    /** The server's base address, to hand to the SDK's base address setting. */
    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    override fun close() = server.stop(0)
}
