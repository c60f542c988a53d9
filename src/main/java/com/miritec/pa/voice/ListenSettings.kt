package com.miritec.pa.voice

/**
 * How the phone listens, kept together in one place.
 */
data class ListenSettings(
    /** Silence (ms) after which the turn is taken as over. */
    val silenceMs: Long,
    /** Silence (ms) for turns that may not be finished yet. */
    val maybeDoneMs: Long,
    /** Sounds shorter than this (ms) are ignored. */
    val shortestMs: Long,
    /** How many recognition guesses to ask for. */
    val guesses: Int,
    /** Other languages to listen for alongside the chosen one. */
    val alsoListenFor: List<String>,
    /** Words the recognizer should expect. */
    val hints: List<String>,
)
