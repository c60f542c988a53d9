/*
 * Stands in for Open-Meteo's two keyless servers (geocoding-api.open-meteo.com and
 * api.open-meteo.com), for the two calls brief/Weather.kt makes, both on one loopback port:
 *   GET /v1/search?name=<city>&count=…   → one place for the searched name
 *   GET /v1/forecast?latitude=…&longitude=…&current=…&daily=…&forecast_days=…
 *                                         → the asked fields for those coordinates
 * Answers are worked out from the request alone: a name always lands on the same coordinates,
 * and the weather follows the latitude (warm near the equator, cold near the poles).
 * The app calls it when the system property "pa.openmeteo" holds [OpenMeteoStandIn.address].
 * Alone: `main [port]` (default 8089) serves on 127.0.0.1 until stopped.
 */
package stubs.weather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class OpenMeteoStandIn private constructor(private val server: HttpServer) {
    /** The base address to put in "pa.openmeteo", such as http://127.0.0.1:8089. */
    val address: String get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    companion object {
        /** Serves on [port] of the loopback address; 0 takes a free port. */
        fun start(port: Int = 0): OpenMeteoStandIn {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.createContext("/v1/search") { reply(it, search(query(it))) }
            server.createContext("/v1/forecast") { reply(it, forecast(query(it))) }
            server.start()
            return OpenMeteoStandIn(server)
        }
    }
}

fun main(args: Array<String>) {
    val standIn = OpenMeteoStandIn.start(args.firstOrNull()?.toInt() ?: 8089)
    println("Open-Meteo stand-in on ${standIn.address} (-Dpa.openmeteo=${standIn.address})")
}

private fun query(exchange: HttpExchange): Map<String, String> =
    exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

private fun reply(exchange: HttpExchange, answer: Pair<Int, JsonObject>) {
    val body = answer.second.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(answer.first, body.size.toLong())
    exchange.responseBody.use { it.write(body) }
}

private fun refused(reason: String) = 400 to buildJsonObject {
    put("error", true)
    put("reason", reason)
}

/** A name with letters gives one place; its coordinates come from the name itself. */
private fun search(asked: Map<String, String>): Pair<Int, JsonObject> {
    val name = asked["name"]?.trim() ?: return refused("Parameter 'name' is missing")
    if (name.none(Char::isLetter)) return 200 to buildJsonObject { put("generationtime_ms", 0.1) }
    val code = name.lowercase().hashCode()
    return 200 to buildJsonObject {
        putJsonArray("results") {
            add(buildJsonObject {
                put("name", name.split(' ').joinToString(" ") { it.replaceFirstChar(Char::uppercase) })
                put("latitude", ((code and 0xFFFF) / 65535.0 * 140 - 70).round4())
                put("longitude", ((code ushr 16) / 65535.0 * 360 - 180).round4())
            })
        }
    }
}

/** The fields asked for in "current" and "daily", for the coordinates asked. */
private fun forecast(asked: Map<String, String>): Pair<Int, JsonObject> {
    val latitude = asked["latitude"]?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
        ?: return refused("Latitude must be in range of -90 to 90°.")
    val longitude = asked["longitude"]?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
        ?: return refused("Longitude must be in range of -180 to 180°.")
    val days = asked["forecast_days"]?.toIntOrNull() ?: 7
    val warmth = 30 - abs(latitude) * 0.5
    val rain = (abs(latitude * 7 + longitude * 3) % 100).roundToInt()
    val sky = when {
        rain >= 60 -> if (warmth < 0) 71 else 61
        rain >= 30 -> 3
        else -> 0
    }
    fun daily(field: String, day: Int): Number? = when (field) {
        "temperature_2m_max" -> (warmth + 5 + day % 3).round4()
        "temperature_2m_min" -> (warmth - 6 + day % 3).round4()
        "precipitation_probability_max" -> (rain + day * 9) % 101
        else -> null
    }
    val current = asked["current"].orEmpty().split(',').filter(String::isNotEmpty)
    val perDay = asked["daily"].orEmpty().split(',').filter(String::isNotEmpty)
    val unknown = (current.filterNot { it == "temperature_2m" || it == "weather_code" } +
        perDay.filter { daily(it, 0) == null }).firstOrNull()
    if (unknown != null) return refused("Cannot initialize WeatherVariable from invalid String value $unknown")
    return 200 to buildJsonObject {
        put("latitude", latitude)
        put("longitude", longitude)
        put("timezone", "GMT")
        if (current.isNotEmpty()) put("current", buildJsonObject {
            for (field in current) put(field, if (field == "weather_code") sky else warmth.round4())
        })
        if (perDay.isNotEmpty()) put("daily", buildJsonObject {
            for (field in perDay) put(field, buildJsonArray { repeat(days) { add(JsonPrimitive(daily(field, it))) } })
        })
    }
}

private fun Double.round4() = (this * 10_000).roundToInt() / 10_000.0
