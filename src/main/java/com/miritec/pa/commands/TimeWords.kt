/*
 * A parsed time phrase is one of four things: a delay in seconds, an exact or ambiguous clock time
 * on a day, or a day alone.
 */
package com.miritec.pa.commands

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
