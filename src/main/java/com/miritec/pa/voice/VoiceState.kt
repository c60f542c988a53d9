/*
 * One immutable snapshot of the voice session; Voice replaces it whole on most transitions, so
 * fields such as heard and secondTry reset unless copied.
 */
package com.miritec.pa.voice

data class VoiceState(
    val listening: Boolean = false,
    val heard: String = "",
    /** Nothing was heard, and one more listen is already running. */
    val secondTry: Boolean = false,
    val speaking: Boolean = false,
    val problem: VoiceProblem? = null,
    /** Whether recognition stays on the phone; null until the ears are ready. */
    val onPhone: Boolean? = null,
    /** Waiting for a yes or no to a question. */
    val confirming: Boolean = false,
)
