/*
 * A parsed time phrase is one of four things: a delay in seconds, an exact or ambiguous clock time
 * on a day, or a day alone.
 */
package com.miritec.pa.commands

import java.time.ZonedDateTime

// What a time phrase settles to.
sealed interface TimeWords {
    data class After(val seconds: Long) : TimeWords

    data class Exact(val hour: Int, val minute: Int, val day: Day) : TimeWords

    /**
     * Ambiguous has the same fields as Exact but is a separate type, so firstRepeat, which takes
     * only Exact, cannot be given one.
     */
    data class Ambiguous(val hour: Int, val minute: Int, val day: Day) : TimeWords

    data class NoTime(val day: Day) : TimeWords
}

/*
 * Turns spoken phrases into times: timeIn cleans the words, then tries a bare day word, an "in
 * ..." span handed to secondsIn, and finally the clock pattern, giving an exact, ambiguous,
 * relative or day-only result. An ambiguous hour is settled later by choose. nextMoment and
 * momentAfter place a result against the current time and flag whether it lands on a later date.
 */
/**
 * Example: ambiguous 7:30 gives 19:30 with pm and 7:30 without; 12 gives 12 with pm and 0 without,
 * since hour % 12 is taken first.
 */
fun TimeWords.Ambiguous.choose(pm: Boolean): TimeWords.Exact =
    TimeWords.Exact(if (pm) (hour % 12) + 12 else hour % 12, minute, day)

private val DAY_WORDS = "today|tomorrow|tmrw|tmr|tonight"

// Parts of the day that may follow a clock time.
private val PARTS = "in the morning|this morning|in the afternoon|this afternoon|" +
    "in the evening|this evening|at night|tonight"

/**
 * The whole cleaned phrase must match. A day word may come before or after the time, though timeIn
 * rejects both together. The time is either a number with optional minutes, am/pm and o'clock, or
 * noon, midday or midnight.
 */
private val CLOCK = Regex(
    "^(?:(?<d1>$DAY_WORDS)\\s+)?" +
        "(?:(?<at>at|by|around)\\s+)?" +
        "(?:(?<h>\\d{1,2})(?:[:.](?<m>\\d{2}))?\\s*(?<ap>a\\.?\\s?m\\.?|p\\.?\\s?m\\.?)?(?:\\s*o'?clock)?|(?<word>noon|midday|midnight))" +
        "(?:\\s+(?<part>$PARTS))?" +
        "(?:\\s+(?<d2>$DAY_WORDS))?$"
)

private val DAY_ONLY = Regex("^(?<d>$DAY_WORDS)$")
private val RELATIVE = Regex("^in\\s+(?<span>.+)$")

// One amount and unit of a span: "15 minutes", "an hour", "half an hour".
private val SPAN_PART =
    Regex("(?<n>\\d+|an?|one|half an?|a half)\\s*(?<unit>hours?|hrs?|h|minutes?|mins?|m|seconds?|secs?|s)\\b")

private fun clean(words: String) = words.lowercase().replace('’', '\'')
    .trim().trim('.', ',', '!', '?', ' ').replace(Regex("\\s+"), " ")

// A span spoken in words: "25 seconds", "an hour and a half", "15 minutes and 30 seconds".
// Anything [secondsIn] does not fully understand returns null.
fun secondsIn(words: String): Long? {
    var rest = clean(words)
    var total = 0.0
    var found = false
    while (rest.isNotEmpty()) {
        // Only a match at the very start counts, so an unknown word ahead of a unit falls through
        // to the and/comma check and returns null.
        val part = SPAN_PART.find(rest)?.takeIf { it.range.first == 0 }
        if (part != null) {
            val n = part.groups["n"]!!.value
            val amount = when (n) {
                "a", "an", "one" -> 1.0
                "half a", "half an", "a half" -> 0.5
                else -> n.toDoubleOrNull() ?: return null
            }
            val unit = part.groups["unit"]!!.value
            // Only the first letter picks the unit: "h" is hours, "m" is minutes and anything else
            // is seconds.
            val seconds = when {
                unit.startsWith("h") -> 3600
                unit.startsWith("m") -> 60
                else -> 1
            }
            total += seconds * amount
            found = true
            rest = rest.substring(part.range.last + 1).trim()
            continue
        }
        val half = Regex("^and a half\\b").find(rest)
        if (half != null && found) {
            // "an hour and a half": adds half an hour.
            total += 1800
            rest = rest.substring(half.range.last + 1).trim()
            continue
        }
        val and = Regex("^(and|,)\\s*").find(rest) ?: return null
        if (!found) return null
        rest = rest.substring(and.range.last + 1).trim()
    }
    // Example: "an hour and a half" gives 3600 + 1800 = 5400. toLong drops any fraction, and a
    // total under one second returns null.
    return if (found && total >= 1) total.toLong() else null
}

// Parses a spoken time. Returns null when the words name no time at all, or
// [TimeWords.Ambiguous] when they name one that could mean either half of the day.
fun timeIn(words: String): TimeWords? {
    val s = clean(words)
    if (s.isEmpty()) return null

    DAY_ONLY.matchEntire(s)?.let { return TimeWords.NoTime(dayOf(it.groups["d"]?.value)) }

    RELATIVE.matchEntire(s)?.let { return secondsIn(it.groups["span"]!!.value)?.let(TimeWords::After) }

    val m = CLOCK.matchEntire(s) ?: return null
    val g = m.groups
    val dayA = g["d1"]?.value
    val dayB = g["d2"]?.value
    if (dayA != null && dayB != null) return null // "today tomorrow"
    val part = g["part"]?.value
    val dayWord = dayA ?: dayB ?: part.takeIf { it == "tonight" }
    val day = dayOf(dayWord)
    // Afternoon, evening or tonight, whether given as the part of the day or as the day word,
    // selects the later half of the day.
    val pm = part?.let { "afternoon" in it || "evening" in it || it == "tonight" } == true || dayWord == "tonight"
    val night = part == "at night"
    val am = part?.contains("morning") == true

    g["word"]?.value?.let {
        return when (it) {
            "noon", "midday" -> TimeWords.Exact(12, 0, day)
            else -> TimeWords.Exact(0, 0, day) // midnight
        }
    }

    val hourText = g["h"]!!.value
    var hour = hourText.toInt()
    val minute = g["m"]?.value?.toInt() ?: 0
    if (minute > 59) return null
    val marker = g["ap"]?.value?.firstOrNull()

    // A bare number with no "at", minutes, am/pm or part of the day is not taken as a time.
    if (g["at"] == null && g["m"] == null && marker == null && part == null) return null

    if (marker != null) {
        if (hour !in 1..12) return null
        // With am/pm the hour must be 1 to 12: "12 am" gives 0, "12 pm" stays 12 and "3 pm" gives
        // 15.
        hour = if (marker == 'p') (hour % 12) + 12 else hour % 12
        return TimeWords.Exact(hour, minute, day)
    }
    if (hour > 23) return null
    if (hour == 0 || hour >= 13) {
        if (am) return null // "at 13:00 in the morning"
        return TimeWords.Exact(hour, minute, day)
    }
    // "at 09:00", "at 09.00": a leading zero with minutes reads as a 24-hour clock.
    if (hourText.length == 2 && hourText.startsWith("0") && g["m"] != null)
        return TimeWords.Exact(hour, minute, day)
    // A spoken part of the day settles which half of the day is meant.
    if (am) return TimeWords.Exact(hour % 12, minute, day)
    // At night, 12 means midnight, 1 to 4 stay in the early morning, and 5 to 11 move to the
    // evening, so 10 gives 22.
    if (night) return TimeWords.Exact(if (hour == 12) 0 else if (hour <= 4) hour else hour % 12 + 12, minute, day)
    if (pm) return TimeWords.Exact(hour % 12 + 12, minute, day)
    // Hours 1 to 12 with no marker, part of the day or leading zero are left for choose to settle.
    return TimeWords.Ambiguous(hour, minute, day)
}

private fun dayOf(word: String?) = when (word) {
    null -> Day.ANY
    "today", "tonight" -> Day.TODAY
    else -> Day.TOMORROW
}

// The one question a time at a clock has to answer: has that moment already happened?
fun nextMoment(time: TimeWords.Exact, now: ZonedDateTime): Moment {
    val base = now.toLocalDate()
    val date = if (time.day == Day.TOMORROW) base.plusDays(1) else base
    var at = date.atTime(time.hour, time.minute).atZone(now.zone)
    // Already passed: take the same time on the following day.
    if (!at.isAfter(now)) at = date.plusDays(1).atTime(time.hour, time.minute).atZone(now.zone)
    // The flag is true when the moment falls on a later date than now, as with tomorrow or a
    // passed time rolled over.
    return Moment(at, at.toLocalDate() != base)
}

fun momentAfter(time: TimeWords.After, now: ZonedDateTime): Moment {
    val at = now.plusSeconds(time.seconds)
    // Example: 23:50 plus 1200 seconds lands at 00:10 the next day, so the flag is true.
    return Moment(at, at.toLocalDate() != now.toLocalDate())
}
