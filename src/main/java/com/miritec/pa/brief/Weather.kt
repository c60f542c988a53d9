/*
 * Builds the two Open-Meteo request URLs and decodes their JSON replies, first a city name into a
 * Place and then that place's forecast into a WeatherAnswer.Report. The geocoding result feeds
 * forecastUrl, and the forecast body is decoded by reportFrom. Every decoder goes through the
 * private parse, text, number and first helpers, which turn any unexpected shape into null instead
 * of throwing. So a malformed reply always ends as a null result, never as an exception.
 */
package com.miritec.pa.brief

import java.net.URLEncoder
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Open-Meteo: free and keyless. Geocoding turns a city into a place, the
 * forecast turns a place into a report.
 */

/**
 * Where Open-Meteo is: the real server given, unless the system property `pa.openmeteo` (for
 * example `http://127.0.0.1:8089`) points both calls at a stand-in on this machine.
 */
private fun openMeteo(real: String): String = System.getProperty("pa.openmeteo") ?: real

/** The URL that geocodes `city` to its single best match. */
internal fun placeSearchUrl(city: String): String =
    "${openMeteo("https://geocoding-api.open-meteo.com")}/v1/search?count=1&language=en&format=json&name=${
        URLEncoder.encode(city.trim(), "UTF-8")
    }"

/**
 * The forecast for `place`: now + today's high/low + the chance of rain. One
 * call, no keys. Times come back in the place's own zone.
 */
internal fun forecastUrl(place: Place): String =
    "${openMeteo("https://api.open-meteo.com")}/v1/forecast?latitude=${"%.4f".format(Locale.ROOT, place.latitude)}" +
        "&longitude=${"%.4f".format(Locale.ROOT, place.longitude)}" +
        "&current=temperature_2m,weather_code" +
        "&daily=temperature_2m_max,temperature_2m_min,precipitation_probability_max" +
        "&timezone=auto&forecast_days=1"

// ──────────────────────────────── decoding ────────────────────────────────

/**
 * Decode a geocoding reply. null on ANY shape surprise — a guessed place is how
 * a question gets answered about the wrong city, and that is worse than no place.
 *
 * The body is untrusted, so the coordinates are range-checked and the label is
 * capped at 80 characters.
 */
internal fun placeFrom(body: String): Place? {
    // A body that is not a JSON object, a missing or non-array "results", or an empty results
    // array all end here as null.
    val found = parse(body)?.get("results").first() as? JsonObject ?: return null
    val name = found["name"].text() ?: return null
    // A coordinate outside its range, or one sent as a quoted string, rejects the whole place
    // rather than being clamped.
    val latitude = found["latitude"].number()?.takeIf { it in -90.0..90.0 }
        ?: return null
    val longitude = found["longitude"].number()?.takeIf { it in -180.0..180.0 }
        ?: return null
    // The country is dropped when it equals the name, so a "Singapore" in "Singapore" reads
    // "Singapore", not "Singapore, Singapore".
    val region = found["country"].text()?.takeIf { it != name }
    // The 80-character cap applies after joining, so a long name can cut the country off partway.
    return Place(
        label = listOfNotNull(name, region).joinToString(", ").take(80),
        latitude = latitude,
        longitude = longitude,
    )
}

/** Decode a forecast reply into a report; null if a needed field is missing. */
internal fun reportFrom(body: String, place: String): WeatherAnswer.Report? {
    val root = parse(body) ?: return null
    val current = root["current"] as? JsonObject ?: return null
    val daily = root["daily"] as? JsonObject ?: return null
    val now = current["temperature_2m"].number() ?: return null
    // The weather code is optional: a missing or non-integer code becomes null, which skyWords
    // turns into "as forecast".
    val code = (current["weather_code"] as? JsonPrimitive)?.intOrNull

    // Only the first entry of each daily array is read, which is the one day that forecast_days=1
    // asks for.
    val high = daily["temperature_2m_max"].first().number() ?: return null
    val low = daily["temperature_2m_min"].first().number() ?: return null
    // The rain chance is optional; it is rounded and then clamped, so 37.6 gives 38 and 104 gives
    // 100.
    val rain = daily["precipitation_probability_max"].first().number()
        ?.roundToInt()?.coerceIn(0, 100)

    // Temperatures round half up, so 21.5 gives 22 and -0.5 gives 0.
    return WeatherAnswer.Report(
        place = place,
        now = now.roundToInt(),
        low = low.roundToInt(),
        high = high.roundToInt(),
        rainChance = rain,
        sky = skyWords(code),
    )
}

/** The slice of Open-Meteo's WMO codes that actually changes what gets said. */
fun skyWords(code: Int?): String = when (code) {
    // A null code, like any code not listed, falls through to the else branch.
    0 -> "clear"
    1 -> "mostly clear"
    2 -> "partly cloudy"
    3 -> "cloudy"
    45, 48 -> "foggy"
    51, 53, 55, 56, 57 -> "drizzly"
    61, 63, 66, 80, 81 -> "rainy"
    65, 67, 82 -> "raining hard"
    71, 73, 75, 77, 85, 86 -> "snowy"
    95, 96, 99 -> "stormy"
    else -> "as forecast" // unknown code → say nothing we cannot back up
}

/**
 * Valid JSON whose top level is an array or a primitive also yields null, as unparseable text
 * does.
 */
private fun parse(body: String): JsonObject? = try {
    Json.parseToJsonElement(body) as? JsonObject
} catch (_: Exception) {
    null
}

/**
 * Only JSON strings count; whitespace is trimmed, so a blank string reads as absent.
 */
private fun JsonElement?.text(): String? =
    (this as? JsonPrimitive)?.takeIf { it.isString }?.content?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Quoted numbers and JSON null both give null, because a string is rejected and null has no double
 * value.
 */
private fun JsonElement?.number(): Double? =
    (this as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull

/** First element of a JSON array; any other shape is simply absent. */
private fun JsonElement?.first(): JsonElement? = (this as? JsonArray)?.firstOrNull()
