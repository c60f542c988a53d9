/*
 * Runs Notes through add, edit, delete and deleteAll on an in-memory Room database, with a clock
 * that counts up by one per call so each change is later than the last.
 */
package com.miritec.pa.notes

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NotesTest {
    @Test
    fun addEditDeleteAndDeleteAll() = runTest {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), NoteDatabase::class.java).build()
        var now = 1_000L
        val notes = Notes(RoomNoteStore(db.notes()), { now++ }, {})

        // Text made only of spaces is refused, and add reports false.
        assertFalse(notes.add("   "))
        notes.add(" milk ")
        notes.add("bread")
        // The padding around milk is gone, and the newer note comes first.
        assertEquals(listOf("bread", "milk"), notes.state.notes!!.map { it.text })

        val milk = notes.state.notes!!.last().id
        notes.edit(milk, "oat milk")
        // Editing moves milk to the front, ahead of the note that was added after it.
        assertEquals(listOf("oat milk", "bread"), notes.state.notes!!.map { it.text })

        notes.delete(milk)
        assertEquals(listOf("bread"), notes.state.notes!!.map { it.text })
        notes.deleteAll()
        assertEquals(emptyList<Note>(), notes.state.notes)
        db.close()
    }
}
