/*
 * Decides listening settings, the final recognized text and the best offline voice as pure
 * functions of plain values. In listenSettings the tag list is made distinct before the chosen tag
 * is dropped, so en-IN, shared by ENGLISH and HINGLISH, appears once and is removed entirely when
 * either is chosen.
 */
package com.miritec.pa.voice

/*
 * The choice of voices and listening settings, kept as pure functions over
 * plain values so it can be decided, and tested, without Android.
 */

/** Words the recognizer is told to expect. */
val LISTEN_HINTS = listOf("Hayz", "hey z", "remind me", "remember", "WhatsApp", "YouTube")

/**
 * Listening settings with generous silence timeouts, the other supported
 * languages as alternatives, and the listening hints as phrases.
 */
fun listenSettings(language: VoiceLanguage) = ListenSettings(
    shortestMs = 1800,
    maybeDoneMs = 1400,
    silenceMs = 2000,
    guesses = 5,
    alsoListenFor = VoiceLanguage.entries.map { it.tag }.distinct().filter { it != language.tag },
    hints = LISTEN_HINTS,
)

/** The first non-empty reading, or failing that the last partial result. */
fun finalWords(readings: List<String>?, lastPartial: String): String =
    readings.orEmpty().map { it.trim() }.firstOrNull { it.isNotEmpty() } ?: lastPartial.trim()

/**
 * The best mouth a device offers for a language, on this phone.
 *
 * Only installed voices that work offline are considered. An exact tag
 * match is preferred over one of the same language; among those, the
 * highest quality wins, then the shortest delay, then the name.
 */
fun bestVoice(choices: List<VoiceChoice>, tag: String): VoiceChoice? {
    val usable = choices.filter { it.installed && !it.needsInternet }
    val language = tag.substringBefore('-').lowercase()
    // For tag hi-IN, exact keeps only hi-IN voices in any letter case, while sameLanguage keeps
    // any hi-* voice.
    val exact = usable.filter { it.tag.equals(tag, ignoreCase = true) }
    val sameLanguage = usable.filter { it.tag.substringBefore('-').lowercase() == language }
    // Same-language voices are used only when no exact match exists; if neither exists, null is
    // returned.
    val pool = exact.ifEmpty { sameLanguage }
    return pool.sortedWith(compareByDescending<VoiceChoice> { it.quality }.thenBy { it.delay }.thenBy { it.name }).firstOrNull()
}
