/*
 * Each device action is an immutable data class in one sealed hierarchy, so a `when` over
 * `PhoneAction` can be exhaustive without an else branch. Calls and messages share `ToContact`,
 * which lets code read the target name without checking the concrete type.
 */
package com.miritec.pa.actions

import com.miritec.pa.chat.Suggestion
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/**
 * A device action, already validated from a suggestion.
 */
sealed interface PhoneAction {
    data class Timer(val seconds: Int, val label: String?) : PhoneAction
    data class Alarm(val hour: Int, val minute: Int, val label: String?) : PhoneAction
    data class Reminder(val text: String, val atMs: Long) : PhoneAction
    data class CalendarEvent(val title: String, val startMs: Long, val endMs: Long, val location: String?) : PhoneAction
    data class Directions(val destination: String) : PhoneAction
    data class OpenApp(val name: String) : PhoneAction
    data class Note(val text: String) : PhoneAction

    /** A call or message to a target given only by [name]. */
    sealed interface ToContact : PhoneAction {
        /**
         * The contact is identified by this name string alone, and every `ToContact` class must
         * supply it.
         */
        val name: String
    }

    data class Call(override val name: String) : ToContact
    data class TextMessage(override val name: String, val body: String) : ToContact
    data class WhatsApp(override val name: String, val body: String) : ToContact
}

/*
 * Turns a tool suggestion into a typed `PhoneAction` through a strict gate. The `ARGUMENTS` table
 * decides whether a tool is known and which argument names it may carry. `phoneActionOf` then
 * reads each argument from its string form with the private map helpers. It returns null on any
 * missing, unknown, out-of-range or malformed value. Future-time checks compare against the
 * caller's `nowMs`, so the same suggestion can pass or fail depending on that clock.
 */
// Tools this app can run, each with the argument names it accepts.
private val ARGUMENTS: Map<String, Set<String>> = mapOf(
    "set_timer" to setOf("seconds", "label"),
    "set_alarm" to setOf("hour", "minute", "label"),
    "open_app" to setOf("name"),
    "open_navigation" to setOf("destination"),
    "create_calendar_event" to setOf("title", "start", "end", "location"),
    "create_note" to setOf("text"),
    "create_reminder" to setOf("text", "at"),
    "call_contact" to setOf("name"),
    "send_sms" to setOf("name", "body"),
    "whatsapp_message" to setOf("name", "body"),
)

/** True if [tool] is one this app can run at all; [phoneActionOf] may
 *  still reject its arguments. */
fun canEverRun(tool: String): Boolean = tool in ARGUMENTS

/** Validates a suggestion into an action, or null. Times must be absolute
 *  instants; relative ones fail the gate.
 *
 *  Length limits are code point counts, taken after trimming. */
fun phoneActionOf(
    suggestion: Suggestion,
    nowMs: Long,
): PhoneAction? {
    // A tool absent from `ARGUMENTS` returns null before any argument is read; a tool added there
    // also needs a branch in the `when` below, or it falls to else and yields null.
    val expected = ARGUMENTS[suggestion.tool] ?: return null
    // This only rejects extra names; required arguments are enforced by each branch, so set_timer
    // with `seconds` and an extra `volume` key fails here.
    if (!expected.containsAll(suggestion.args.keys)) {
        return null // Unknown argument names fail the gate, not get dropped.
    }
    val args = suggestion.args
    return when (suggestion.tool) {
        "set_timer" -> {
            // The value must parse as a whole number from 1 to 86,400 seconds, so "0", "90000" or
            // "1.5" all give null.
            val seconds = args.wholeIn("seconds", 1..86_400)
            val label = args.words("label", 80)
            // A label that is present but invalid fails the gate instead of
            // being dropped.
            if (seconds == null || args.badOptionalWords("label", 80)) {
                null
            } else {
                PhoneAction.Timer(seconds, label)
            }
        }

        "set_alarm" -> {
            val hour = args.wholeIn("hour", 0..23)
            val minute = args.wholeIn("minute", 0..59)
            val label = args.words("label", 80)
            if (hour == null || minute == null || args.badOptionalWords("label", 80)) {
                null
            } else {
                PhoneAction.Alarm(hour, minute, label)
            }
        }

        "create_reminder" -> {
            val text = args.words("text", 200)
            // The time must carry an explicit offset, as in "2030-01-01T09:00:00+01:00"; a bare
            // local time such as "2030-01-01T09:00" fails to parse and gives null.
            val atMs = args.instant("at")
            // A reminder not in the future fails the gate.
            if (text == null || atMs == null || atMs <= nowMs) null else PhoneAction.Reminder(text, atMs)
        }

        "create_calendar_event" -> {
            val title = args.words("title", 200)
            val startMs = args.instant("start")
            val endMs = args.instant("end")
            val location = args.words("location", 200)
            // A provided but invalid location fails the gate rather than
            // becoming null.
            if (title == null || startMs == null || endMs == null || startMs <= nowMs ||
                endMs <= startMs || args.badOptionalWords("location", 200)
            ) {
                null
            } else {
                PhoneAction.CalendarEvent(title, startMs, endMs, location)
            }
        }

        "create_note" -> args.words("text", 2000)?.let { PhoneAction.Note(it) }
        "open_app" -> args.words("name", 60)?.let { PhoneAction.OpenApp(it) }
        "open_navigation" -> args.words("destination", 200)?.let { PhoneAction.Directions(it) }
        "call_contact" -> args.words("name", 80)?.let { PhoneAction.Call(it) }

        "send_sms", "whatsapp_message" -> {
            val isSms = suggestion.tool == "send_sms"
            val name = args.words("name", 80)
            // An SMS body is capped at 500 code points and a WhatsApp body at 1000; both branches
            // require a name.
            val body = args.words("body", if (isSms) 500 else 1000)
            when {
                name == null || body == null -> null
                isSms -> PhoneAction.TextMessage(name, body)
                else -> PhoneAction.WhatsApp(name, body)
            }
        }

        else -> null
    }
}

/** Args arrive as strings: the value as a whole number within [range],
 *  or null. */
private fun Map<String, String>.wholeIn(
    key: String,
    range: IntRange,
): Int? = this[key]?.toIntOrNull()?.takeIf { it in range }

/** The trimmed value if it is non-empty and at most [maxCodepoints] code
 *  points long, else null. */
private fun Map<String, String>.words(
    key: String,
    maxCodepoints: Int,
): String? {
    val s = this[key]?.trim() ?: return null
    // `codePointCount` counts a surrogate pair such as an emoji as one, so the limit can differ
    // from `String.length`; whitespace-only input trims to empty and gives null.
    return s.takeIf { it.isNotEmpty() && it.codePointCount(0, s.length) <= maxCodepoints }
}

/** Present but not a valid [words] value → the caller must fail the whole
 *  gate (see set_timer). An absent key is fine. */
private fun Map<String, String>.badOptionalWords(
    key: String,
    maxCodepoints: Int,
) = key in this && words(key, maxCodepoints) == null

/** Parses an ISO-8601 offset date-time to epoch milliseconds, or null. */
private fun Map<String, String>.instant(key: String): Long? =
    this[key]?.let {
        try {
            // The offset is applied when converting to an instant, so "+02:00" and "Z" times
            // compare correctly against `nowMs`.
            OffsetDateTime.parse(it).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            null
        }
    }
