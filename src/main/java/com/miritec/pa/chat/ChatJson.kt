/*
 * Converts chat data to and from JSON. It builds the request body, reads a successful reply, and
 * turns a non-200 response into a ChatFailure. It also writes suggestions to text and reads them
 * back. Replies and stored text share one suggestion reader, and a flag decides whether a status
 * saved with each suggestion is trusted.
 */
package com.miritec.pa.chat

import com.miritec.pa.actions.ActionStatus
import java.util.Base64
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Suggestions past this count are dropped. */
private const val MAX_SUGGESTIONS = 3

/** The tool names this client understands; entries naming any other tool are skipped. */
private val KNOWN_TOOLS = setOf(
    "open_app", "set_alarm", "set_timer",
    "create_reminder", "create_note", "open_navigation", "create_calendar_event",
    "call_contact", "send_sms", "whatsapp_message",
)

/**
 * The chat request body. A photo on the last turn is sent Base64-encoded as `image/jpeg`.
 * @param turns the conversation, final user turn last
 * @param clientTime the phone's current time
 */
fun chatRequestBody(turns: List<Turn>, clientTime: String, requestId: String): String =
    buildJsonObject {
        // Any role other than USER is sent as "assistant"; an empty turn list gives an empty
        // array.
        put("messages", buildJsonArray {
            turns.forEach { turn ->
                add(
                    buildJsonObject {
                        put("role", if (turn.role == Role.USER) "user" else "assistant")
                        put("text", turn.text)
                    },
                )
            }
        })
        put("client_time", clientTime)
        put("request_id", requestId)
        // Only the last turn's photo is attached, so photos on earlier turns are never resent.
        turns.lastOrNull()?.photo?.let { bytes ->
            put(
                "image",
                buildJsonObject {
                    put("mime_type", "image/jpeg")
                    put("data", Base64.getEncoder().encodeToString(bytes))
                },
            )
        }
    }.toString()

/**
 * Null when the body is not valid JSON or its top level is not an object.
 */
private fun parse(body: String): JsonObject? =
    parseElement(body) as? JsonObject

private fun parseElement(text: String): JsonElement? =
    try {
        // Malformed text makes this throw SerializationException, which becomes null like any
        // other unreadable input.
        Json.parseToJsonElement(text)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }

/**
 * Numbers, booleans and JSON null have isString false, so a field like "tool": 5 reads as null.
 */
private fun JsonElement?.string(): String? =
    (this as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * The suggestions in [actions]. Entries that are not objects, name a tool outside [KNOWN_TOOLS]
 * or have no `args` object are skipped, and only the first [MAX_SUGGESTIONS] are kept. A stored
 * `status` is read only when [allowStatus] is set; otherwise every suggestion starts as WAITING.
 */
private fun suggestionsIn(actions: JsonArray, allowStatus: Boolean): List<Suggestion> {
    val suggestions = mutableListOf<Suggestion>()
    for (element in actions) {
        // Each failed check skips only its own entry, so one bad entry never discards the rest.
        val entry = element as? JsonObject ?: continue
        val tool = entry["tool"].string()
        if (tool == null || tool !in KNOWN_TOOLS) continue
        val args = entry["args"] as? JsonObject ?: continue
        // A status name that matches no ActionStatus entry falls back to WAITING, the same as when
        // no status is given.
        val status = (if (allowStatus) entry["status"].string() else null)?.let { name -> ActionStatus.entries.firstOrNull { it.name == name } }
        // Null-valued args are dropped, primitives keep their bare text and nested values stay as
        // JSON text. For example, {"hour":7,"label":"Wake","x":null} becomes hour="7" and
        // label="Wake".
        suggestions.add(Suggestion(tool, args.filterValues { it !is JsonNull }.mapValues { (_, v) -> (v as? JsonPrimitive)?.content ?: v.toString() }, status ?: ActionStatus.WAITING))
    }
    // The limit is applied after filtering: with five entries, one of them an unknown tool, the
    // first three of the remaining four are kept.
    return suggestions.take(MAX_SUGGESTIONS)
}

/** A reply from the backend; any status it claims for a suggestion is ignored. */
fun parseReply(body: String): ChatResult.Reply? {
    // All four fields are required, and if any is missing or has the wrong type the whole reply is
    // null; an empty actions array is valid.
    val root = parse(body) ?: return null
    val reply = root["reply"].string() ?: return null
    val provider = root["provider"].string() ?: return null
    val actions = root["actions"] as? JsonArray ?: return null
    val suggestions = suggestionsIn(actions, allowStatus = false)
    return ChatResult.Reply(reply, suggestions, provider)
}

/** The suggestions with their current status, as the JSON [suggestionsFromText] reads back. */
fun suggestionsToText(suggestions: List<Suggestion>): String =
    buildJsonArray {
        suggestions.forEach { s ->
            add(buildJsonObject {
                put("tool", s.tool)
                // Arguments are written back as JSON strings, so a stored 7 reads back as "7",
                // which matches what the parser already produced.
                put("args", buildJsonObject { s.args.forEach { (k, v) -> put(k, v) } })
                put("status", s.status.name)
            })
        }
    }.toString()

/** Empty when the stored text is not a JSON array. */
fun suggestionsFromText(saved: String): List<Suggestion> =
    (parseElement(saved) as? JsonArray)?.let { suggestionsIn(it, allowStatus = true) } ?: emptyList()

/**
 * A non-200 response as a failure. A known error code wins over the HTTP status.
 */
fun parseRefusal(status: Int, body: String): ChatFailure {
    // A body that is not JSON, or one without an error object, leaves code null, so only the HTTP
    // status decides the failure.
    val error = parse(body)?.get("error") as? JsonObject
    val code = error?.get("code").string()
    return when (code) {
        "provider_blocked" -> ChatFailure.Blocked
        "provider_quota" -> ChatFailure.Quota
        "provider_unavailable" -> ChatFailure.AiNotAnswering
        else -> when (status) {
            401 -> ChatFailure.NotSetUp
            429 -> {
                // retry_after may be a number or a numeric string: "0" becomes 1, while a missing
                // value or a non-integer such as "2.5" becomes 60.
                val retry = (error?.get("retry_after") as? JsonPrimitive)?.content?.toIntOrNull()?.coerceAtLeast(1) ?: 60
                ChatFailure.TooMany(retry)
            }
            else -> ChatFailure.Other
        }
    }
}
