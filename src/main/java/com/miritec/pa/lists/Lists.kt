/*
 * Normalises dictated text into bounded item texts and list names, or null when unusable, splits
 * spoken lists into items, and matches spoken words to open items.
 */
package com.miritec.pa.lists

/** Name of the default list, which the to-do spellings collapse to. */
const val DEFAULT_LIST = "to-do"

/** Longest a list name may be once normalised. */
const val MAX_LIST_NAME_CHARS = 40

/** Longest an item may be once trimmed, in code points. */
const val MAX_LIST_ITEM_CHARS = 200

/** Normalise a raw item ("Call the dentist.") to a trimmed non-blank one, capped by codepoints, or null. */
fun usableListItem(text: String): String? {
    // Trims only the ends, so " milk, " becomes "milk" while inner commas stay.
    val trimmed = text.trim(' ', '.', ',')
    // Counts code points, so an emoji counts once toward the limit.
    return if (trimmed.isNotEmpty() && trimmed.codePointCount(0, trimmed.length) <= MAX_LIST_ITEM_CHARS) trimmed else null
}

/** Normalise a raw list name ("To-do list") to lowercase without a trailing " list", with whitespace collapsed and to-do spellings merged, or null. */
fun usableListName(name: String): String? {
    // Lowercasing first lets "To-do List" lose its suffix, giving "to-do".
    val cleaned = name.trim()
        .lowercase()
        .removeSuffix(" list")
        .trim()
        .replace(Regex("\\s+"), " ")
    val collapsed = when (cleaned) {
        "to do", "to-do", "todo", "todos" -> DEFAULT_LIST
        else -> cleaned
    }
    // Name length counts chars, not code points.
    return collapsed.takeIf { it.isNotEmpty() && it.length <= MAX_LIST_NAME_CHARS }
}

/** Split a dictated list into items on commas, "and" and "&". */
fun splitItems(words: String): List<String> =
    words.split(Regex("\\s*,\\s*(?:and\\s+)?|\\s+and\\s+|\\s*&\\s*"))
        .map { it.trim(' ', '.') }
        .filter { it.isNotEmpty() }

/** Open items matching the words case-insensitively, exact match before partial. */
fun matchingItems(items: List<ListItem>, words: String): List<ListItem> {
    val wanted = words.trim().lowercase()
    // Blank words match nothing.
    if (wanted.isEmpty()) return emptyList()
    val open = items.filter { !it.done }
    val exact = open.filter { it.text.lowercase() == wanted }
    // An exact match wins, so "milk" returns "Milk" but not "Oat milk".
    if (exact.isNotEmpty()) return exact
    return open.filter { wanted in it.text.lowercase() }
}
