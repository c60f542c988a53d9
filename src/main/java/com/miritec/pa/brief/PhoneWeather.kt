/*
 * Keeps one chosen place in a private preferences file and turns it into today's weather. setCity
 * must succeed before today can report: it searches online and stores the label and coordinates as
 * strings. today reads them back, checks connectivity, then fetches and parses. Both share fetch,
 * which turns any failure into null.
 */
package com.miritec.pa.brief

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Weather fetched straight from the phone. The chosen city is kept in a private
 * preferences file; today's report is returned to the caller only.
 */
class PhoneWeather(
    context: Context,
    private val online: suspend () -> Boolean,
) {
    private val saved = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * A place comes back only when all three keys exist and both coordinates parse. A missing key
     * or text such as "abc" gives null, which today reports as NoCity.
     */
    private fun place(): Place? {
        val label = saved.getString(KEY_LABEL, null) ?: return null
        val lat = saved.getString(KEY_LAT, null)?.toDoubleOrNull() ?: return null
        val lon = saved.getString(KEY_LON, null)?.toDoubleOrNull() ?: return null
        return Place(label, lat, lon)
    }

    suspend fun today(): WeatherAnswer {
        // The city is checked first, so with nothing saved the online probe is never called.
        val place = place() ?: return WeatherAnswer.NoCity
        if (!online()) return WeatherAnswer.Offline
        val body = fetch(forecastUrl(place)) ?: return WeatherAnswer.Unreachable
        // A body that reportFrom cannot turn into a report counts as Unreachable, the same as a
        // failed fetch.
        return reportFrom(body, place.label) ?: WeatherAnswer.Unreachable
    }

    suspend fun setCity(city: String): CityAnswer {
        if (!online()) return CityAnswer.Offline
        val body = fetch(placeSearchUrl(city)) ?: return CityAnswer.Unreachable
        val place = placeFrom(body) ?: return CityAnswer.NotFound
        saved.edit()
            .putString(KEY_LABEL, place.label)
            .putString(KEY_LAT, place.latitude.toString())
            .putString(KEY_LON, place.longitude.toString())
            .apply()
        return CityAnswer.Saved(place.label)
    }

    fun forget() {
        // Clears every key, so the next today() returns NoCity.
        saved.edit().clear().apply()
    }

    /**
     * Body on 200, null on any other status or an I/O failure. Reading stops once
     * about [MAX_ANSWER_CHARS] characters have been collected.
     */
    private suspend fun fetch(address: String): String? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(address).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                readTimeout = 8_000
                // A 3xx status fails the 200 check below and yields null.
                instanceFollowRedirects = false
                useCaches = false
            }
            if (connection.responseCode != 200) return@withContext null
            InputStreamReader(connection.inputStream, Charsets.UTF_8).use { reader ->
                val sofar = StringBuilder()
                val chunk = CharArray(4096)
                // The limit is checked before each read. At 63,999 characters, one more
                // 4096-character read can reach 68,095.
                while (sofar.length < MAX_ANSWER_CHARS) {
                    val n = reader.read(chunk)
                    if (n < 0) break
                    sofar.appendRange(chunk, 0, n)
                }
                sofar.toString()
            }
        } catch (_: IOException) {
            null
        } finally {
            connection?.disconnect()
        }
    }
}

private const val FILE = "weather"
private const val KEY_LABEL = "label"
private const val KEY_LAT = "lat"
private const val KEY_LON = "lon"
private const val MAX_ANSWER_CHARS = 64_000
