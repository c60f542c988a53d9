/*
 * Maps stored repeat codes to repeat kinds, works out the next firing of a repeating reminder, and
 * phrases the rule for display. nextRepeat keeps the first firing's local time and weekday in the
 * given zone, then steps through dates until one fits the rule and falls after now.
 */
package com.miritec.pa.reminders

import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId

/**
 * How often a reminder comes back, stored by its code.
 */
enum class Repeat(val code: Int) {
    NONE(0),
    DAILY(1),
    WEEKDAYS(2), // Monday–Friday
    WEEKLY(3); //   the weekday (and wall-clock time) of the first firing

    /**
     * Unknown codes, such as 7, fall back to NONE.
     */
    companion object {
        /** A code this phone does not know reads as a one-off. */
        fun of(code: Int): Repeat = entries.firstOrNull { it.code == code } ?: NONE
    }
}

private val WEEKEND = setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)

/**
 * When the next occurrence of a repeating reminder fires, after [now] — or null for a
 * one-shot. Occurrences keep the original wall-clock time, so they stay there across DST
 * changes; the search is bounded.
 */
fun nextRepeat(at: Long, repeat: Repeat, now: Long, zone: ZoneId): Long? {
    if (repeat == Repeat.NONE) return null
    val local = Instant.ofEpochMilli(at).atZone(zone)
    val clock = local.toLocalTime()
    // Start the search no earlier than a week before today, so a long-past first firing is not walked day by day.
    val fromDate = maxOf(local.toLocalDate(),
        Instant.ofEpochMilli(now).atZone(zone).toLocalDate().minusDays(7))
    var date = fromDate
    // Dates start the day after fromDate and give up after 400 steps, returning null; e.g. WEEKLY
    // first fired Monday 09:00 and now is Wednesday of that week: fromDate is that Monday, so next
    // Monday 09:00 is returned.
    repeat(400) {
        date = date.plusDays(1)
        val fits = when (repeat) {
            Repeat.DAILY -> true
            Repeat.WEEKDAYS -> date.dayOfWeek !in WEEKEND
            Repeat.WEEKLY -> date.dayOfWeek == local.dayOfWeek
            Repeat.NONE -> false
        }
        val firing = date.atTime(clock).atZone(zone).toInstant().toEpochMilli()
        if (fits && firing > now) return firing
    }
    return null
}

/**
 * The repeat clause for speech, echo and list rows — e.g. "every day", "every
 * Wednesday". Weekly names the weekday it recurs on.
 */
fun repeatWords(repeat: Repeat, at: Long, zone: ZoneId): String? = when (repeat) {
    Repeat.NONE -> null
    Repeat.DAILY -> "every day"
    Repeat.WEEKDAYS -> "every weekday"
    Repeat.WEEKLY -> "every " + Instant.ofEpochMilli(at).atZone(zone).dayOfWeek
        .name.lowercase().replaceFirstChar { it.uppercase() }
}
