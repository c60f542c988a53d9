/*
 * Vets reminder text before it is kept, by trimming it and checking its length.
 */
package com.miritec.pa.reminders

/** The longest reminder the phone keeps. */
const val MAX_REMINDER_CHARS = 200

/**
 * Vet the text of a reminder line. Trims, refuses blanks, and caps the length;
 * a refused line never becomes a reminder.
 */
fun usableReminder(text: String): String? {
    val trimmed = text.trim()
    // Counts code points, so an emoji made of two chars counts once toward the 200.
    if (trimmed.isEmpty() || trimmed.codePointCount(0, trimmed.length) > MAX_REMINDER_CHARS) return null
    return trimmed
}
