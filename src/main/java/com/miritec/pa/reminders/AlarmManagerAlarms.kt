/*
 * Schedules and cancels the per-reminder wake-up broadcasts through AlarmManager. Both schedule
 * and cancel build their PendingIntent through wake and differ only in the flag: schedule creates
 * or updates it, while cancel only looks up an existing one. Since the id is keyed into both the
 * request code and the data, each reminder's alarm can be replaced or cancelled on its own.
 */
package com.miritec.pa.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The production [ReminderAlarms]: a broadcast to [ReminderAlarmReceiver] at the
 * alarm time. Android 12 (SDK 31) gates exact alarms behind a permission and a
 * settings toggle the user can withdraw at any time, so every schedule is first
 * asked whether it may be exact and falls back to an inexact but still
 * doze-tolerant alarm when it may not — a reminder a few minutes late beats one
 * that never fires because a permission lapsed.
 */
class AlarmManagerAlarms(private val context: Context) : ReminderAlarms {
    private val alarms = context.getSystemService(AlarmManager::class.java)!!

    /**
     * The immutable broadcast for one reminder. The id is both the request code and
     * part of the data URI, so two reminders never share a PendingIntent.
     */
    private fun wake(id: Long, flag: Int): PendingIntent? {
        return PendingIntent.getBroadcast(
            context,
            id.toInt(),
            Intent(context, ReminderAlarmReceiver::class.java)
                .setAction("com.miritec.pa.REMINDER_DUE")
                .setData(Uri.parse("hayz-reminder://$id"))
                .putExtra("id", id),
            flag or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    override fun schedule(id: Long, at: Long) {
        // FLAG_UPDATE_CURRENT plus an equal PendingIntent means scheduling the same id again
        // replaces its alarm instead of adding a second one.
        val pending = wake(id, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        try {
            if (alarms.canScheduleExactAlarms()) {
                // RTC_WAKEUP reads at as wall-clock epoch milliseconds and wakes the device when
                // it fires.
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
            } else {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
            }
        } catch (e: SecurityException) {
            // canScheduleExactAlarms can answer true an instant before the request is
            // rejected; an imprecise alarm beats a thrown schedule.
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
        }
    }

    override fun cancel(id: Long) {
        // FLAG_NO_CREATE gives null when no matching intent exists, so cancelling an id that was
        // never scheduled does nothing.
        val pending = wake(id, PendingIntent.FLAG_NO_CREATE) ?: return
        alarms.cancel(pending)
        // The PendingIntent itself is cancelled too, so later NO_CREATE lookups for this id find
        // nothing.
        pending.cancel()
    }
}
