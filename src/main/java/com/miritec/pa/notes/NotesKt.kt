@file:JvmName("NotesKt")

package com.miritec.pa.notes

/** How many code points one note may hold. */
const val MAX_NOTE_CHARS = 2_000

/**
 * Whether [text] may be saved as one note, trimmed first the way it would be before saving.
 * Counted by code point, so an emoji counts once.
 */
fun String.fitsInANote(): Boolean =
    trim().codePointCount(0, trim().length) <= MAX_NOTE_CHARS
