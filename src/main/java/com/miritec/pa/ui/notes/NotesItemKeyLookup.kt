/*
 * Maps a list position to the caller-supplied key of the note stored there.
 */
package com.miritec.pa.ui.notes

import com.miritec.pa.notes.Note

class NotesItemKeyLookup(private val key: (Note) -> Any, private val items: List<Note>) : Function1<Int, Any> {
        override fun invoke(index: Int): Any {
            val note = items[index]; return key(note)
        }
    }
