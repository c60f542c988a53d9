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
