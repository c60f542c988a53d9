/*
 * Outcomes of changing the weather city, where only Saved carries the found place.
 */
package com.miritec.pa.brief

/** The result of asking that your weather city be changed. */
sealed interface CityAnswer {
    data class Saved(val place: String) : CityAnswer
    data object NotFound : CityAnswer
    data object Offline : CityAnswer
    data object Unreachable : CityAnswer
}
