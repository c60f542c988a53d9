/*
 * Spots a spoken repeat phrase in command words and works out when a repeating reminder first
 * fires. repeatIn strips the phrase out and returns it as a RepeatSaid, using timeIn to accept a
 * match. firstRepeat then pairs that RepeatSaid with an exact time to get the first Moment after
 * now, falling back to nextMoment.
 */
package com.miritec.pa.commands

import com.miritec.pa.reminders.Repeat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

/**
 * The day names are lowercase, so uppercasing a captured name gives a DayOfWeek constant name.
 */
private const val DAYS = "monday|tuesday|wednesday|thursday|friday|saturday|sunday"

// Repeat phrasings such as "every morning", "daily", "on weekdays" or "on mondays".
private val REPEAT = Regex(
    "(?:^|\\s)(?<words>(?:every|each)\\s+(?<every>day|morning|evening|night|weekday|working day|week|$DAYS)" +
        "|everyday|daily|weekly|(?:on\\s+)?weekdays" +
        "|on\\s+(?<on>$DAYS)s)(?=\\s|$)",
    RegexOption.IGNORE_CASE,
)

// The words with the repeat phrase taken out, and the repeat it said, or null. A match only counts
// when it starts the words, ends them, or is followed by a time.
fun repeatIn(words: String): Pair<String, RepeatSaid>? {
    // Takes the first match that passes the test, so "every morning" in "call mum every morning at
    // 8" passes because "at 8" follows it.
    val match = REPEAT.findAll(words).firstOrNull {
        val after = words.substring(it.range.last + 1).trim()
        words.substring(0, it.range.first).isBlank() || after.isEmpty() || timeIn(after) != null
    } ?: return null
    val every = match.groups["every"]?.value?.lowercase()
    val on = match.groups["on"]?.value?.lowercase()
    val said = when {
        // For "on mondays" the on group holds "monday" without the s, so valueOf("MONDAY") works.
        on != null -> RepeatSaid(Repeat.WEEKLY, DayOfWeek.valueOf(on.uppercase()))
        // Without an every group the phrase is "everyday", "daily", "weekly", "weekdays" or "on
        // weekdays". Dropping "on " lets both weekday forms match, and "everyday" and "daily" fall
        // to DAILY.
        every == null -> when (match.groups["words"]!!.value.lowercase().removePrefix("on ").trim()) {
            "weekly" -> RepeatSaid(Repeat.WEEKLY)
            "weekdays" -> RepeatSaid(Repeat.WEEKDAYS)
            else -> RepeatSaid(Repeat.DAILY)
        }
        every == "day" -> RepeatSaid(Repeat.DAILY)
        // Morning sets pm false, evening or night sets it true, and other phrases leave it null.
        every == "morning" -> RepeatSaid(Repeat.DAILY, pm = false)
        every == "evening" || every == "night" -> RepeatSaid(Repeat.DAILY, pm = true)
        every == "weekday" || every == "working day" -> RepeatSaid(Repeat.WEEKDAYS)
        every == "week" -> RepeatSaid(Repeat.WEEKLY)
        else -> RepeatSaid(Repeat.WEEKLY, DayOfWeek.valueOf(every.uppercase()))
    }
    // "call mum every morning at 8" leaves "call mum" and " at 8". These are joined with a space,
    // whitespace runs are collapsed and edge spaces and commas are trimmed, giving "call mum at
    // 8".
    val rest = (words.substring(0, match.range.first) + " " + words.substring(match.range.last + 1))
        .replace(Regex("""\s+"""), " ").trim(' ', ',')
    return rest to said
}

// The first moment after now at the given time on a day the repeat allows; falls back to the next
// plain moment when none is found within the tried days.
fun firstRepeat(time: TimeWords.Exact, said: RepeatSaid, now: ZonedDateTime): Moment {
    var day = now.toLocalDate()
    // With a weekday the search starts on that day (today if it matches) and steps a week at a
    // time, otherwise it steps a day at a time.
    if (said.weekday != null) day = day.with(TemporalAdjusters.nextOrSame(said.weekday))
    repeat(8) {
        val candidate = day.atTime(time.hour, time.minute).atZone(now.zone)
        if (said.repeat != Repeat.WEEKDAYS ||
            (day.dayOfWeek != DayOfWeek.SATURDAY && day.dayOfWeek != DayOfWeek.SUNDAY)
        ) {
            // The flag is true when the candidate falls on another date than now. For a Friday at
            // 18:00 with weekdays at 8:00, Friday 8:00 is not after now and the weekend is
            // skipped, so Monday 8:00 is returned with true.
            if (candidate.isAfter(now)) return Moment(candidate, candidate.toLocalDate() != now.toLocalDate())
        }
        day = if (said.weekday != null) day.plusWeeks(1) else day.plusDays(1)
    }
    return nextMoment(time, now)
}
