/*
 * Wraps Notes.add as a suspending function from note text to success.
 */
package com.miritec.pa.chat

import com.miritec.pa.notes.Notes

internal class NotesAdder(private val receiver: Notes) : suspend (String) -> Boolean {
    override suspend fun invoke(text: String) = receiver.add(text)
}
