/*
 * Supported languages with their locale tags; of returns ENGLISH for any unknown name, and
 * HINGLISH shares its tag with ENGLISH.
 */
package com.miritec.pa.voice

enum class VoiceLanguage(val tag: String) {
    ENGLISH("en-IN"),
    HINDI("hi-IN"),
    // Hinglish is recognised as Indian English.
    HINGLISH("en-IN"),
    URDU("ur-IN"),
    ARABIC("ar-SA");

    companion object {
        fun of(name: String) = entries.firstOrNull { it.name == name } ?: ENGLISH
    }
}
