/*
 * Finds contacts by comparing lowercased name words and drops repeated numbers.
 */
package com.miritec.pa.contacts

/**
 * Splits on runs of anything but letters, marks and digits: "Anne-Marie O'Neil" gives anne, marie,
 * o, neil.
 */
private fun words(name: String): List<String> =
    name.lowercase().split(Regex("[^\\p{L}\\p{M}\\p{N}]+")).filter { it.isNotEmpty() }

/**
 * The contacts whose name answers to [wanted]. Strictest match first: the whole name equal to what was asked
 * for, then names containing every asked word, then names where every asked word starts one of the name's
 * words. Contacts whose numbers share the same last ten digits are kept only once.
 */
fun matchContacts(wanted: String, all: List<Contact>): List<Contact> {
    val asked = words(wanted)
    // A request with no letters or digits, such as "!!", matches nothing.
    if (asked.isEmpty()) return emptyList()
    // The lists must be equal, so word order matters: "neil anne" does not match "Anne Neil" here.
    val whole = all.filter { words(it.name) == asked }
    val fallback = if (whole.isNotEmpty()) whole else all.filter { words(it.name).containsAll(asked) }
    // Prefix matching is only tried when both word matches came back empty.
    val found = fallback.ifEmpty {
        all.filter { words(it.name).let { here -> asked.all { a -> here.any { it.startsWith(a) } } } }
    }
    val seen = HashSet<String>()
    // Keys on the last ten digits, so "+1 555 123 4567" and "5551234567" count as one; the first
    // in match order is kept.
    return found.filter { seen.add(it.number.filter(Char::isDigit).takeLast(10)) }
}

/** The last two digits of [number]; empty when it has no digits. */
fun numberEnding(number: String): String =
    number.filter(Char::isDigit).takeLast(2)
