/*
 * Results of PhoneWeather.today: three failure cases as singletons and one Report carrying
 * whole-number readings, an optional rain chance and a sky description.
 */
package com.miritec.pa.brief

/**
 * What today's weather came back as: no city set, offline, host unreachable, or the report.
 */
sealed interface WeatherAnswer {
    data object NoCity : WeatherAnswer
    data object Offline : WeatherAnswer
    data object Unreachable : WeatherAnswer
    data class Report(
        val place: String,
        val now: Int,
        val low: Int,
        val high: Int,
        val rainChance: Int?,
        val sky: String,
    ) : WeatherAnswer
}
