package com.miritec.pa.notes

/**
 * What the screen should show.
 */
data class NotesState(
    val notes: List<Note>? = null,
    val problem: NoteProblem? = null
)
