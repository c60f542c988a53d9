/*
 * Maps a list position to the caller-supplied content type of that note's entry.
 */
package com.miritec.pa.ui.notes

import com.miritec.pa.notes.Note

class NotesItemContentTypeLookup(private val contentType: (Note) -> Any?, private val items: List<Note>) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
