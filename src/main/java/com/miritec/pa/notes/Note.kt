package com.miritec.pa.notes

/** A saved note: id, the text, and when it last changed. */
data class Note(val id: Long, val text: String, val updatedAt: Long)
