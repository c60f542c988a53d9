/*
 * Lists the ways that reading, opening or deleting saved chat history can fail.
 */
package com.miritec.pa.chat

/** What went wrong with the saved chat history. */
enum class HistoryProblem {
    UNREADABLE,
    NOT_OPENED,
    NOT_DELETED,
}
