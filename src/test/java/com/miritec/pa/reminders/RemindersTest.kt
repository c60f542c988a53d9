/*
 * Tests Reminders with a clock the test moves by hand, the UTC zone, AlarmManagerAlarms on
 * Robolectric's alarm shadow and an in-memory Room store. It covers one-off and daily reminders
 * through due and delete, and the rule for the next weekly time.
 */
package com.miritec.pa.reminders

import android.app.AlarmManager
import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RemindersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val hour = 3_600_000L
    private var now = Instant.parse("2026-01-05T08:00:00Z").toEpochMilli()
    private val reminders = Reminders(
        RoomReminderStore(Room.inMemoryDatabaseBuilder(app, ReminderDatabase::class.java).build().reminders()),
        AlarmManagerAlarms(app),
        { now },
        zone = { ZoneOffset.UTC },
    )

    private fun texts(list: List<Reminder>) = list.map { it.text }

    @Test
    fun addOneOffAndRepeatingThenCancelAndDeletePast() = runTest {
        // A time one millisecond in the past is refused with null.
        assertNull(reminders.add("too late", now - 1))
        val dentist = reminders.add("dentist", now + hour)!!
        val pills = reminders.add("pills", now + 2 * hour, Repeat.DAILY)!!
        val call = reminders.add("call mum", now + 3 * hour)!!
        assertEquals(3, alarms.scheduledAlarms.size)

        // Two hours on, the dentist and pills times have arrived, and call mum is now one hour
        // ahead.
        now += 2 * hour
        reminders.due(dentist)
        reminders.due(pills)
        // The daily pills reminder moves to now plus 24 hours, so it sorts after call mum, while
        // the one-off dentist joins the past list.
        assertEquals(listOf("call mum", "pills"), texts(reminders.state.upcoming))
        assertEquals(now + 24 * hour, reminders.state.upcoming.last().at)
        assertEquals(listOf("dentist"), texts(reminders.state.past))

        reminders.delete(call)
        // Call mum was due at now plus one hour, so no alarm may remain at that time.
        assertTrue(alarms.scheduledAlarms.none { it.triggerAtTime == now + hour })
        reminders.state.past.forEach { reminders.delete(it.id) }
        assertEquals(listOf("pills"), texts(reminders.state.reminders!!))
    }

    @Test
    fun weeklyRepeatsOnTheSameWeekdayAndTime() {
        val monday = Instant.parse("2026-01-05T09:00:00Z").toEpochMilli()
        val wednesday = Instant.parse("2026-01-07T12:00:00Z").toEpochMilli()
        // From a reference two days later, the next weekly time keeps the first time's weekday and
        // hour, exactly seven days after it.
        assertEquals(
            Instant.parse("2026-01-12T09:00:00Z").toEpochMilli(),
            nextRepeat(monday, Repeat.WEEKLY, wednesday, ZoneOffset.UTC),
        )
    }
}
