/*
 * Turns already gathered values into the text of the brief and the weather and city replies, with
 * no lookups of its own. briefText gives the greeting and date, then the weather, reminders, open
 * list counts and the newest note. greeting says evening for hours 17 to 3.
 */
package com.miritec.pa.brief

import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The greeting matches the hour. */
fun greeting(now: ZonedDateTime): String = when (now.hour) {
    in 4..11 -> "Good morning"
    in 12..16 -> "Good afternoon"
    else -> "Good evening"
}

/**
 * The weather part of the brief, said plainly.
 */
fun weatherText(answer: WeatherAnswer): String = when (answer) {
    is WeatherAnswer.Report -> buildString {
        append("In ${answer.place} it’s ${answer.now}°C and ${answer.sky}. ")
        append("Today ${answer.low}° to ${answer.high}°")
        // The rain clause appears only when a chance is known, e.g. "Today 12° to 20°, with a 40%
        // chance of rain."
        if (answer.rainChance != null) append(", with a ${answer.rainChance}% chance of rain")
        append(".")
    }
    WeatherAnswer.NoCity ->
        "For the weather, say “my weather city is” and your city."
    WeatherAnswer.Offline ->
        "The weather needs the internet, so it’s off while the AI switch is off."
    WeatherAnswer.Unreachable ->
        "The weather service didn’t answer just now."
}

/**
 * What "set my weather city to X" is told once it has been asked.
 */
fun cityText(answer: CityAnswer, asked: String): String = when (answer) {
    is CityAnswer.Saved ->
        "Weather city set to ${answer.place}. Only the city goes to Open-Meteo, a free weather service."
    CityAnswer.NotFound ->
        "I couldn’t find a place called $asked. Try its full name, like “New Delhi”."
    CityAnswer.Offline ->
        "Finding the city needs the internet, so it can’t be set while the AI switch is off."
    CityAnswer.Unreachable ->
        "The weather service didn’t answer, so the city wasn’t set. Try again in a bit."
}

/**
 * Assembles the morning brief.
 *
 * Kept pure — the facts are gathered elsewhere.
 */
fun briefText(now: ZonedDateTime, facts: BriefFacts?, weather: WeatherAnswer): String = buildString {
    append("${greeting(now)}! It’s ${now.format(DATE)}.")
    append("\n").append(weatherText(weather))

    // Null facts mean they couldn't be read, but the weather line is still given.
    if (facts == null) {
        append("\nYour reminders and lists couldn’t be read just now.")
    } else {
        // Only reminders strictly later than now are kept, earliest first, so one due at exactly
        // now is dropped.
        val today = facts.reminders.filter { it.at > now.toInstant().toEpochMilli() }.sortedBy { it.at }
        if (today.isEmpty()) {
            append("\nNo more reminders today.")
        } else {
            append("\n").append(if (today.size == 1) "1 reminder today:" else "${today.size} reminders today:")
            // At most MAX_LISTED are shown: with 7 left, five lines follow and then "and 2 more".
            for (r in today.take(MAX_LISTED)) {
                val time = Instant.ofEpochMilli(r.at).atZone(now.zone).format(CLOCK)
                append("\n• ${time}, ${r.text}")
            }
            if (today.size > MAX_LISTED) append("\n• and ${today.size - MAX_LISTED} more")
        }

        // Lists with a count of zero or less are left out, and if none remain the line is skipped.
        val open = facts.openItems.filterValues { it > 0 }
        if (open.isNotEmpty()) {
            append("\nOn your lists: ")
            // Entries follow the map's iteration order, e.g. "3 on Groceries, 1 on Work".
            append(open.entries.joinToString(", ") { (name, count) -> "$count on $name" })
            append(".")
        }

        facts.newestNote?.let { note ->
            // Just the first line, cut short if long.
            val firstLine = note.lineSequence().first()
            // A first line over 80 characters becomes its first 79 plus an ellipsis, 80 in all.
            append("\nNewest note: ${if (firstLine.length > 80) firstLine.take(79) + "…" else firstLine}")
        }
    }
}

private const val MAX_LISTED = 5

/**
 * English is fixed so that day, month and AM/PM words don't follow the device locale.
 */
private val CLOCK: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
private val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH)
