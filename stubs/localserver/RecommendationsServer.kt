// Stand-in for the recommendations SDK's server, on loopback. GET /recommendations answers with
// four items made from the request (placement, mode, view id; its template options come back as
// each item's custom data), reports the widget on top for feed placements (type 2) and a debug
// event when the debug option is on; a request without placement or mode gets 400. POST /kusto
// takes reports. Every request and report is kept, in order.
package localserver

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class RecommendationsServer : Closeable {

    /** The query parameters of each recommendations request. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    /** The body of each report posted to /kusto. */
    val reports: MutableList<String> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val (status, body) = when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
                "GET /recommendations" -> recommendations(query(exchange.requestURI.rawQuery.orEmpty()))
                "POST /kusto" -> {
                    reports.add(exchange.requestBody.readBytes().decodeToString())
                    200 to "{}"
                }
                else -> 404 to """{"error":"not found"}"""
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** The server's base address, to hand to the SDK's server setting. */
    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    private fun query(raw: String): Map<String, String> = raw.split("&").filter { it.isNotEmpty() }.associate {
        val (key, value) = (it.split("=", limit = 2) + "").take(2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    private fun recommendations(request: Map<String, String>): Pair<Int, String> {
        requests.add(request)
        val placement = request["placement"]
        val mode = request["mode"]
        if (placement.isNullOrEmpty() || mode.isNullOrEmpty()) {
            return 400 to """{"error":"placement and mode are required"}"""
        }
        val options = request["options"] ?: "{}"
        val items = JSONArray()
        for (i in 1..4) {
            items.put(JSONObject()
                .put("id", "$placement-$i")
                .put("title", "$placement story $i ($mode)")
                .put("thumbnail", "${baseUrl}thumbnails/$placement/$i.jpg")
                .put("url", "${baseUrl}items/$placement/$i?viewId=${request["viewId"]}")
                .put("isOrganic", i % 2 == 1)
                .put("customData", options))
        }
        val answer = JSONObject().put("items", items).put("widgetOnTop", request["placementType"] == "2")
        if (JSONObject(options).optString("debug") == "true") {
            answer.put("events", JSONArray().put(JSONObject().put("actionType", 1).put("data", JSONObject(request).toString())))
        }
        return 200 to answer.toString()
    }

    override fun close() = server.stop(0)
}
