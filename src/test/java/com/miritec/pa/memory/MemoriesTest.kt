/*
 * Exercises Memories over an in-memory Room database: adding, editing and deleting memories,
 * flagging text that looks secret, and finding memories related to a question. The clock hands out
 * 1000, 1001 and so on, one per call, so each stored change gets a distinct, later time.
 */
package com.miritec.pa.memory

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemoriesTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), MemoryDatabase::class.java).build()
    private var now = 1_000L
    private val memories = Memories(RoomMemoryStore(db.memories()), { now++ })

    private fun texts() = memories.state.memories!!.map { it.text }

    @Test
    fun addEditDeleteAndDeleteAll() = runTest {
        // A text one character over MAX_MEMORY_CHARS is refused with null, and nothing is stored.
        assertNull(memories.add("x".repeat(MAX_MEMORY_CHARS + 1)))
        val dog = memories.add("My dog is called Rex")!!
        memories.add("I like green tea")
        memories.edit(dog, "My dog is called Max")
        // The edited memory is expected ahead of the one that was added after it.
        assertEquals(listOf("My dog is called Max", "I like green tea"), texts())

        memories.delete(dog)
        assertEquals(listOf("I like green tea"), texts())
        memories.deleteAll()
        assertEquals(emptyList<String>(), texts())
    }

    @Test
    fun secretLookingTextIsFlagged() {
        assertTrue(looksSecret("my bank PIN is 4821"))
        assertTrue(looksSecret("card 4111 1111 1111 1111"))
        // The two card numbers differ only in their last digit, yet only the first is flagged.
        assertFalse(looksSecret("card 4111 1111 1111 1112"))
    }

    @Test
    fun memoriesAboutATopic() = runTest {
        memories.add("I love gardening on Sundays")
        memories.add("Dentist is Dr Shah")
        // The question says garden while the memory says gardening, and the dentist memory is not
        // returned.
        assertEquals(listOf("I love gardening on Sundays"), memories.about("what about my garden?")!!.map { it.text })
    }
}
