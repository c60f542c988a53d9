/*
 * Stand-in for the owner's assistant server, which can't be had here: a small HTTP server on a
 * loopback port with the routes the app calls, in the shapes connection/ServerClient.kt,
 * health/HealthClient.kt and chat/ChatJson.kt send and read. It keeps one pairing code and, in
 * memory, the tokens it handed out.
 *   POST /v1/pair {"code"}            -> {"token"} for the right code, 401 for a wrong one
 *   POST /v1/auth/firebase {"id_token"} -> {"token"} for a verified account's ID token from the
 *                                        FirebaseAuth stand-in, else 401
 *   POST /v1/unpair (Bearer)          -> forgets that token
 *   GET  /v1/health                   -> ok
 *   POST /v1/chat (Bearer)            -> 401 without a token it handed out; else a reply built from
 *                                        the last user turn, with provider "fake" (shown as practice)
 * /v1/chat stands in for the AI: a last user turn of the form "/tool name=value name=value", for
 * example "/create_note text=buy milk" or "/set_timer seconds=300 label=tea", also comes back as
 * an `actions` entry for that tool; a value runs up to the next " name=".
 * On its own: main [port, default 8000] [pairing code, default a new one, printed]. In-process:
 * StandInServer.start(port, code), stop() and restart().
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.firebase.StandInIdToken

class StandInServer private constructor(
    private val http: HttpServer,
    val code: String,
    private val tokens: MutableSet<String>,
) {

    /** The address to give the app. */
    val address: String get() = "http://127.0.0.1:${http.address.port}"

    fun stop() = http.stop(0)

    /** After [stop], serves again on the same port and code, keeping the tokens it handed out. */
    fun restart(): StandInServer = serve(http.address.port, code, tokens)

    private fun handle(exchange: HttpExchange) {
        try {
            val request = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (request.isBlank()) JsonObject(emptyMap()) else parse(request)
            val bearer = exchange.requestHeaders.getFirst("Authorization")
                ?.removePrefix("Bearer ")?.takeIf { it in tokens }
            val (status, reply) = when {
                body == null -> 400 to error("bad_request")
                else -> when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
                    "POST /v1/pair" -> if (body.text("code") == code) newToken() else 401 to error("bad_code")
                    "POST /v1/auth/firebase" -> {
                        val claims = StandInIdToken.verify(body.text("id_token"))
                        if (claims?.get("email_verified") == JsonPrimitive(true)) newToken() else 401 to error("bad_id_token")
                    }
                    "POST /v1/unpair" -> if (bearer != null && tokens.remove(bearer)) 200 to "{}" else 401 to error("unauthorized")
                    "GET /v1/health" -> 200 to "ok"
                    "POST /v1/chat" -> if (bearer == null) 401 to error("unauthorized") else chat(body)
                    else -> 404 to error("not_found")
                }
            }
            val bytes = reply.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", if (reply == "ok") "text/plain" else "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun newToken(): Pair<Int, String> {
        val token = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(32).also { random.nextBytes(it) })
        tokens += token
        return 200 to buildJsonObject { put("token", token) }.toString()
    }

    /** Answers the last user turn; a photo on it is acknowledged. */
    private fun chat(request: JsonObject): Pair<Int, String> {
        val said = (request["messages"] as? JsonArray)
            ?.lastOrNull { (it as? JsonObject)?.text("role") == "user" }
            ?.let { (it as JsonObject).text("text") }
            ?: return 400 to error("bad_request")
        val call = toolCall(said)
        val reply = buildString {
            append(if (call != null) "Here is a card for ${call.first}." else "You said: $said")
            if (request["image"] is JsonObject) append(" I got your photo.")
        }
        return 200 to buildJsonObject {
            put("reply", reply)
            put("provider", "fake")
            put("actions", buildJsonArray {
                call?.let { (tool, args) ->
                    add(buildJsonObject {
                        put("tool", tool)
                        put("args", buildJsonObject { args.forEach { (name, value) -> put(name, value) } })
                    })
                }
            })
        }.toString()
    }

    companion object {
        private val random = SecureRandom()

        /** Starts serving on 127.0.0.1:[port] (0 takes a free port) with this pairing [code]. */
        fun start(port: Int = 8000, code: String = newCode()): StandInServer {
            require(Regex("[A-Z0-9]{8}").matches(code)) { "a pairing code is 8 of A-Z and 0-9" }
            return serve(port, code, ConcurrentHashMap.newKeySet())
        }

        private fun serve(port: Int, code: String, tokens: MutableSet<String>): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return StandInServer(http, code, tokens).also { server ->
                http.createContext("/") { server.handle(it) }
                http.start()
            }
        }

        private fun newCode() = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
    }
}

/** "/create_note text=buy milk" -> ("create_note", {text=buy milk}); null when the text is no such call. */
internal fun toolCall(text: String): Pair<String, Map<String, String>>? {
    val call = Regex("""/([a-z_]+)(\s.*)?""", RegexOption.DOT_MATCHES_ALL).matchEntire(text.trim()) ?: return null
    val rest = call.groupValues[2]
    val names = Regex("""\s([a-z_]+)=""").findAll(rest).toList()
    val args = names.mapIndexed { i, name ->
        val end = names.getOrNull(i + 1)?.range?.first ?: rest.length
        name.groupValues[1] to rest.substring(name.range.last + 1, end).trim()
    }
    return call.groupValues[1] to args.toMap()
}

private fun parse(text: String): JsonObject? =
    try { Json.parseToJsonElement(text) as? JsonObject } catch (e: IllegalArgumentException) { null }

private fun JsonElement.text(name: String): String? =
    ((this as? JsonObject)?.get(name) as? JsonPrimitive)?.takeIf { it.isString }?.content

private fun error(code: String) = buildJsonObject { put("error", buildJsonObject { put("code", code) }) }.toString()

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8000
    val server = args.getOrNull(1)?.let { StandInServer.start(port, it.uppercase()) } ?: StandInServer.start(port)
    println("Stand-in assistant server at ${server.address}, pairing code ${server.code}")
}
