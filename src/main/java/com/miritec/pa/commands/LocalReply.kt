package com.miritec.pa.commands

import com.miritec.pa.chat.Suggestion

/**
 * What a command comes back as.
 *
 * [open] sends the phone to a screen.
 */
data class LocalReply(
    val text: String,
    val suggestion: Suggestion? = null,
    val undo: Undo? = null,
    val open: LocalScreen? = null,
    val toDelete: List<FoundItem> = emptyList(),
    val pending: Pending? = null,
)
