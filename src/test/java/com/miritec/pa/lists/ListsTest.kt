/*
 * Checks Lists over a Room store in memory, with a clock that counts up by one on each read. Names
 * and items are tidied as they are added, and done items sort after undone ones. A store whose
 * save throws shows that a failed tick reports NOT_SAVED and leaves the item unticked.
 */
package com.miritec.pa.lists

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ListsTest {
    /**
     * A fresh in-memory database for each test, gone when the test ends.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ListDatabase::class.java).build()
    private var now = 1_000L
    /**
     * The clock gives 1000, 1001, … so no two stamps are equal.
     */
    private val lists = Lists(RoomListStore(db.items()), { now++ })

    /**
     * Pairs each item's text with its done flag, in the order the state lists them.
     */
    private fun texts(list: String) = lists.state.itemsOf(list).map { it.text to it.done }

    @Test
    fun addTickClearDoneAndDeleteList() = runTest {
        lists.add("Shopping list", listOf("milk", "eggs."))
        lists.add("To do", listOf("call the dentist"))
        // "Shopping list" is stored as "shopping", and "To do" goes to DEFAULT_LIST.
        assertEquals(listOf("shopping", DEFAULT_LIST), lists.state.names)

        lists.setDone(lists.state.itemsOf("shopping").first { it.text == "milk" }.id, true)
        // The trailing full stop was dropped from "eggs", and the ticked milk now sorts after it.
        assertEquals(listOf("eggs" to false, "milk" to true), texts("shopping"))

        lists.clearDone("shopping")
        assertEquals(listOf("eggs" to false), texts("shopping"))
        lists.deleteList(DEFAULT_LIST)
        assertEquals(listOf("shopping"), lists.state.names)
    }

    @Test
    fun aTickThatFailsIsNotSaved() = runTest {
        // Everything goes to the Room store except setDone, which always throws.
        val failing = object : ListStore by RoomListStore(db.items()) {
            override suspend fun setDone(id: Long, done: Boolean) = throw IllegalStateException("disk full")
        }
        val lists = Lists(failing, { now++ })
        val id = lists.add("to-do", listOf("milk"))!!.single()
        // setDone returns false when saving fails, and the item stays undone in the state.
        assertEquals(false, lists.setDone(id, true))
        assertEquals(ListProblem.NOT_SAVED, lists.state.problem)
        assertEquals(listOf(false), lists.state.items!!.map { it.done })
    }
}
