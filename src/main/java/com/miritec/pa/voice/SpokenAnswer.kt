package com.miritec.pa.voice

/** What one yes/no transcript meant. */
enum class SpokenAnswer { YES, NO, UNCLEAR }

// Spoken replies: English, Hindi (Devanagari and Latin), Urdu, and Arabic.
private val YES = setOf(
    "yes", "yes please", "yeah", "yep",
    "haan", "haan ji", "ji haan", "\u0939\u093e\u0901", "\u0939\u093e\u0902",
    "\u091c\u0940 \u0939\u093e\u0901", "\u091c\u0940 \u0939\u093e\u0902",
    "\u06c1\u0627\u06ba", "\u062c\u06cc \u06c1\u0627\u06ba", "\u0646\u0639\u0645",
)
private val NO = setOf(
    "no", "no thanks", "nope", "cancel", "stop",
    "nahi", "nahin", "\u0928\u0939\u0940\u0902", "\u091c\u0940 \u0928\u0939\u0940\u0902",
    "\u0646\u06c1\u06cc\u06ba", "\u062c\u06cc \u0646\u06c1\u06cc\u06ba",
    "\u0644\u0627",
)

/** One transcript's yes/no, tolerant of case and punctuation. */
fun spokenAnswer(heard: String): SpokenAnswer {
    // Letters and marks only: any script's words survive, so one rule serves every language.
    val said = heard.lowercase()
        .split(Regex("[^\\p{L}\\p{M}]+"))
        .filter { it.isNotEmpty() }
        .joinToString(" ")
    // Digits and punctuation split words, which rejoin with single spaces: "Yes, please!" becomes
    // "yes please" and matches YES. YES is checked first, so a phrase in both sets would count as
    // YES.
    return when (said) {
        in YES -> SpokenAnswer.YES
        in NO -> SpokenAnswer.NO
        else -> SpokenAnswer.UNCLEAR
    }
}
