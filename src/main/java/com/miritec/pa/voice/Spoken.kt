/*
 * Merges dictated words into the draft and decides whether to send, keeping no state.
 */
package com.miritec.pa.voice

/** What dictation did to the draft. */
data class Spoken(
    /** The draft after the dictation landed. */
    val draft: String,
    /** Send now? True when the dictation WAS the turn. */
    val send: Boolean,
)

/**
 * Dictation's rule in one pure place: when the draft is blank, the dictation IS the turn and
 * is sent at once. With a non-blank draft nothing sends; the words are appended after the
 * existing text.
 */
fun takeSpoken(draft: String, heard: String): Spoken = when {
    /**
     * A whitespace-only draft counts as blank and is dropped; "Hi  " plus "there" gives "Hi
     * there".
     */
    draft.isBlank() -> Spoken(heard, true)
    else -> Spoken("${draft.trimEnd()} $heard", false)
}
