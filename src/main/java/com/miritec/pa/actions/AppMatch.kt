package com.miritec.pa.actions

/**
 * How a name spoken by the owner resolves against installed app labels.
 */
sealed interface AppMatch {
    /** Exactly one app satisfies the name. */
    data class One(val label: String) : AppMatch

    /** Several apps satisfy it. */
    data object Several : AppMatch

    /** No installed app matches. */
    data object None : AppMatch
}

/*
 * Reduces the spoken name and every label to lowercase letters, digits and combining marks, then
 * prefers exact matches over prefix matches when deciding between none, one or several apps.
 */
// Which installed app does a spoken or typed name mean?
//
// The three outcomes are kept apart: none matches, exactly one matches, or
// several match and the user has to say which.

private fun plain(name: String): String = buildString {
    for (ch in name.lowercase()) {
        // Combining marks are kept, so an accent written as a separate mark still tells two names
        // apart.
        val keep =
            ch.isLetterOrDigit() ||
                ch.category == CharCategory.NON_SPACING_MARK ||
                ch.category == CharCategory.COMBINING_SPACING_MARK
        if (keep) append(ch)
    }
}

/**
 * Match what the user said against the names of the apps on the phone.
 *
 * Case, spaces and punctuation are ignored on both sides, so "Z L A P" and "Zl.ap"
 * are the same name. With no exact match, a phrase that *starts* like exactly one
 * name is taken for it — "open spot" leads to Spotify. When several begin with it,
 * the result is [AppMatch.Several].
 */
fun matchApp(name: String, labels: List<String>): AppMatch {
    val wanted = plain(name)
    // A name of only spaces or punctuation reduces to empty, and an empty string is a prefix of
    // every label, so it is rejected here.
    if (wanted.isEmpty()) return AppMatch.None

    val exact = labels.filter { plain(it) == wanted }
    if (exact.isNotEmpty()) {
        // Exact matches win even when other labels only start with the name: with "Maps" and "Maps
        // Go", "maps" gives One("Maps").
        return if (exact.size == 1) AppMatch.One(exact.single()) else AppMatch.Several
    }

    val starting = labels.filter { plain(it).startsWith(wanted) }
    return when (starting.size) {
        0 -> AppMatch.None
        1 -> AppMatch.One(starting.single())
        else -> AppMatch.Several
    }
}
