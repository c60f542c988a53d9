/*
 * Text helpers for the chat screen. fitsInOneMessage and counterFor count the trimmed text with
 * the same characters function against the same 4,000 limit, so the counter and the send check
 * agree. waitFor rounds a wait up to one unit, and detailsOf turns a suggestion's argument map
 * into shown details.
 */
package com.miritec.pa.chat

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/** How a parsed time is shown. */
private val READABLE_TIME = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)

/** From this many characters on, the count is shown beside Send. */
private const val COUNTER_FROM = 3_500

/** Fields whose values are times, shown in readable form. */
private val TIME_FIELDS = setOf("at", "start", "end")

/** Whether the trimmed text is within the limit of one message. */
fun fitsInOneMessage(typed: String): Boolean = characters(typed.trim()) <= MAX_MESSAGE_CHARS

/** The count beside Send against the limit, or null below [COUNTER_FROM]. */
fun counterFor(typed: String): String? {
    val size = characters(typed.trim())
    // At 3,499 characters no counter is shown, and from 3,500 it is.
    if (size < COUNTER_FROM) return null
    // For example, 3,612 characters gives "3,612 / 4,000", and the English locale fixes the comma
    // grouping.
    return "%,d / %,d".format(Locale.ENGLISH, size, MAX_MESSAGE_CHARS)
}

/** The wait in seconds under a minute, else in minutes under an hour, else in hours, rounded up. */
fun waitFor(seconds: Int): Wait = when {
    // Under a minute the count stays exact, so 45 gives 45 seconds.
    seconds < 60 -> Wait(seconds, WaitUnit.SECONDS)
    // Adding 59 before dividing rounds up: 61 seconds gives 2 minutes, 3,599 gives 60 minutes, and
    // 3,601 falls to the hours branch as 2 hours.
    seconds < 3_600 -> Wait(((seconds + 59) / 60), WaitUnit.MINUTES)
    else -> Wait(((seconds + 3_599) / 3_600), WaitUnit.HOURS)
}

/** An ISO time with offset in readable form, or the text as it is when it does not parse. */
private fun readable(time: String): String =
    try {
        OffsetDateTime.parse(time).format(READABLE_TIME)
    } catch (e: DateTimeParseException) {
        // Text without a zone offset, or not a time at all, fails to parse and is shown as it
        // came.
        time
    }

/** The details of a suggestion to show: an alarm's hour and minute as one clock time, `seconds` as a duration, times in readable form, and everything else as it is. */
fun detailsOf(suggestion: Suggestion): List<Detail> {
    // A missing or non-numeric hour or minute becomes null, which prevents the combined clock.
    val hour = suggestion.args["hour"]?.toIntOrNull()
    val minute = suggestion.args["minute"]?.toIntOrNull()
    val clock =
        if (suggestion.tool == "set_alarm" && hour != null && minute != null) {
            // Hour 7 and minute 5 become "07:05".
            listOf(Detail.Words("%02d:%02d".format(Locale.ENGLISH, hour, minute)))
        } else {
            emptyList()
        }
    // Hour and minute are dropped only when the clock was built; otherwise they show as plain
    // values. Details follow the iteration order of args.
    val rest =
        suggestion.args
            .filterNot { clock.isNotEmpty() && (it.key == "hour" || it.key == "minute") }
            .map { (key, value) ->
                // Only the `seconds` field is read as a length.
                val length = if (key == "seconds") value.toIntOrNull() else null
                when {
                    // A seconds value of 3,725 becomes 1 hour, 2 minutes and 5 seconds, while a
                    // non-numeric seconds value falls through to plain words.
                    length != null ->
                        Detail.Duration(
                            length / 3_600,
                            (length % 3_600) / 60,
                            length % 60,
                        )
                    key in TIME_FIELDS -> Detail.Words(readable(value))
                    else -> Detail.Words(value)
                }
            }
    // The clock, when present, always comes first.
    return clock + rest
}
