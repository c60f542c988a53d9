/*
 * Keeps the notes screen's NotesState in Compose state and hands each user action to a Notes
 * instance, launched in viewModelScope so the work is cancelled when the view model is cleared.
 * Notes reports results through the setState callback, which replaces the whole state at once.
 */
package com.miritec.pa.notes

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class NotesViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableState = mutableStateOf(NotesState())

    private val notes = Notes(
        store = RoomNoteStore(NoteDatabase.of(application).notes()),
        clock = { System.currentTimeMillis() },
        onChange = { setState(it) }
    )

    /**
     * The value comes from mutableStateOf, so a composable that reads it recomposes after each
     * setState.
     */
    val state: NotesState get() = mutableState.value

    private fun setState(state: NotesState) {
        mutableState.value = state
    }

    fun refresh() {
        viewModelScope.launch { notes.refresh() }
    }

    /** A null [id] adds a new note; an existing id edits that note. */
    fun save(id: Long?, text: String) {
        viewModelScope.launch {
            if (id == null) notes.add(text) else notes.edit(id, text)
        }
    }

    fun delete(id: Long) {
        viewModelScope.launch { notes.delete(id) }
    }

    /**
     * The Boolean from notes.deleteAll is dropped here; eraseNotes suspends and returns it
     * instead.
     */
    fun deleteAll() {
        viewModelScope.launch { notes.deleteAll() }
    }

    /** Erases all notes and reports the result. */
    suspend fun eraseNotes(): Boolean = notes.deleteAll()
}
