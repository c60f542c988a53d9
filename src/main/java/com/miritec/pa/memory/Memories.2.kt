/*
 * Checks, compares and screens short memory texts. Input is trimmed and length-limited, and text
 * is reduced to sets of lowercase words without filler words. Items are kept when any of their
 * words is alike to a query word, and text is flagged when it holds a credential word or a
 * Luhn-valid card number.
 */
package com.miritec.pa.memory

/** Longest memory, in code points, that [usableMemory] accepts. */
const val MAX_MEMORY_CHARS = 1000

private val SMALL_WORDS = setOf(
    "a", "an", "the", "my", "me", "i", "is", "are", "was", "of", "to", "in", "on",
    "at", "for", "and", "or", "it", "that", "this", "about", "what", "where",
    "do", "you", "your", "did", "remember",
)

private val SECRET_WORDS = Regex(
    "\\b(password|passcode|passwd|pwd|pin|otp|cvv|cvc|security code|secret code|login code)\\b",
    RegexOption.IGNORE_CASE,
)

private val CARD_NUMBER = Regex("(?:\\d[ -]?){12,18}\\d")

fun usableMemory(text: String): String? {
    val trimmed = text.trim()
    // Counts code points rather than UTF-16 chars, so an emoji counts once; blank or overlong text
    // gives null.
    return trimmed.takeIf { it.isNotEmpty() && it.codePointCount(0, it.length) <= MAX_MEMORY_CHARS }
}

fun meaningfulWords(text: String): Set<String> = text.lowercase()
    .split(Regex("[^\\p{L}\\p{N}]+"))
    .filter { it.isNotEmpty() && it !in SMALL_WORDS }
    .toSet()

/** Two words are alike when equal, or when they share a prefix of at least 4 chars covering 60% of the shorter. */
private fun alike(a: String, b: String): Boolean {
    if (a == b) return true
    val shared = a.commonPrefixWith(b).length
    // Integer form of shared >= 0.6 × shorter length: "garden" and "gardening" share 6 of 6, so 60
    // >= 36 and they are alike.
    return shared >= 4 && shared * 10 >= minOf(a.length, b.length) * 6
}

fun <T> matchingBy(items: List<T>, query: String, text: (T) -> String): List<T> {
    // A query made only of filler words matches nothing rather than everything.
    val wanted = meaningfulWords(query).takeIf { it.isNotEmpty() } ?: return emptyList()
    return items.filter { item ->
        val words = meaningfulWords(text(item))
        wanted.any { word -> words.any { alike(it, word) } }
    }
}

fun matching(memories: List<Memory>, topic: String): List<Memory> = matchingBy(memories, topic) { it.text }

fun looksSecret(text: String): Boolean =
    SECRET_WORDS.containsMatchIn(text) ||
        CARD_NUMBER.findAll(text).any { passesLuhn(it.value.filter(Char::isDigit)) }

private fun passesLuhn(digits: String): Boolean {
    if (digits.length !in 13..19) return false
    var sum = 0
    digits.reversed().forEachIndexed { index, char ->
        var digit = char - '0'
        // Doubles every second digit from the right; subtracting 9 from a doubled value of 10 to
        // 18 equals adding its two digits, so 7 doubles to 14 and gives 5.
        if (index % 2 == 1) {
            digit *= 2
            if (digit > 9) digit -= 9
        }
        sum += digit
    }
    return sum % 10 == 0
}
