package com.miritec.pa.voice

/** What a device's mouth offers, reduced to what Z can reason about. */
data class VoiceChoice(
    val name: String,
    val tag: String,
    val quality: Int,
    val delay: Int,
    val needsInternet: Boolean,
    val installed: Boolean,
)
