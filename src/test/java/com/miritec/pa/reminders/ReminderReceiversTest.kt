/*
 * Checks the reminder broadcast paths under Robolectric: a fired alarm posts the reminder's
 * notification and marks it no longer upcoming, and BOOT_COMPLETED arms the alarm again.
 * Notification permission is granted up front so that posting is not blocked.
 */
package com.miritec.pa.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderReceiversTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    init {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun aReminderDueNowIsShownWhenItsAlarmArrives() = runBlocking {
        // Due one second ahead, so the reminder is accepted and exactly one alarm is set.
        val id = phoneReminders(app).add("take the pills", System.currentTimeMillis() + 1_000)!!
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitFor { notifications.allNotifications.isNotEmpty() }

        // The notification's id is the reminder id narrowed to Int.
        val shown = notifications.getNotification(id.toInt())
        assertEquals("take the pills", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A separate phoneReminders instance, refreshed from storage, must see the reminder as
        // already shown.
        val reminders = phoneReminders(app).apply { refresh() }
        assertFalse(reminders.state.reminders!!.single { it.id == id }.upcoming)
    }

    @Test
    fun aRestartReArmsAFutureReminder() = runBlocking {
        val at = System.currentTimeMillis() + 3_600_000
        val id = phoneReminders(app).add("water the plants", at)!!
        // A restart drops every alarm.
        AlarmManagerAlarms(app).cancel(id)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // The broadcast is addressed to the app's own package. The test then waits until an alarm
        // at the original time is set again.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        waitFor { alarms.scheduledAlarms.any { it.triggerAtTime == at } }
    }
}
