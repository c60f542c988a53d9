/*
 * Connects the reminder logic to Android. It builds Reminders from the Room store, AlarmManager
 * alarms and the system clock, checks the notification and exact-alarm permissions, and posts
 * reminder notifications. inBackground lets a receiver run suspend work on one shared IO scope
 * while goAsync holds its broadcast open. restoreReminders pairs Reminders.restore with
 * showReminder, so each reminder reported as missed is posted with the missed title.
 * ReminderAlarmReceiver and ReminderRestoreReceiver are the receivers that do this work.
 */
package com.miritec.pa.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.miritec.pa.MainActivity
import com.miritec.pa.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The channel the cat's reminders arrive on; the user can manage it like any other channel. */
private const val CHANNEL = "reminders"

/**
 * These must match the action string and extra key that AlarmManagerAlarms.wake puts on its
 * broadcast intent.
 */
private const val ACTION_DUE = "com.miritec.pa.REMINDER_DUE"
private const val EXTRA_ID = "id"

/** The scope the receivers' coroutine work runs on. */
private val work = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * The reminder rules wired to the Room-backed [ReminderStore], the alarm manager
 * and the wall clock.
 */
fun phoneReminders(
    context: Context,
    onChange: (RemindersState) -> Unit = {},
): Reminders {
    // The application context is used so the database and alarms never hold on to a short-lived
    // receiver or activity context.
    val app = context.applicationContext
    val dao = ReminderDatabase.of(app).reminders()
    val store = RoomReminderStore(dao)
    val alarms = AlarmManagerAlarms(app)
    // The clock is a lambda, so every call reads the current time rather than a fixed one.
    return Reminders(store, alarms, { System.currentTimeMillis() }, onChange)
}

/** True when the app is allowed to show notifications at all (Android 13+ also needs a runtime grant). */
fun notificationsAllowed(context: Context): Boolean {
    // Both checks must pass: the runtime grant, and the user not having switched notifications off
    // for the app.
    return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED &&
        context.getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()
}

/** True when the OS will fire alarms at their exact time — false costs exactness, not the reminder. */
fun exactTimingAllowed(context: Context): Boolean {
    return context.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms()
}

/**
 * Post a fired or overdue reminder. A missed reminder gets its own title, and both
 * show the moment they were meant for, so the user can tell an alarm that rang
 * from one that slept through.
 */
fun showReminder(context: Context, reminder: Reminder, late: Boolean) {
    // When notifications are not allowed, the reminder is dropped silently and nothing is posted.
    if (!notificationsAllowed(context)) return
    val manager = context.getSystemService(NotificationManager::class.java)!!
    // Creating a channel that already exists does not fail and does not reset the user's settings
    // for it, so calling this on every post is harmless.
    manager.createNotificationChannel(
        NotificationChannel(CHANNEL, context.getString(R.string.reminders_channel), NotificationManager.IMPORTANCE_HIGH),
    )
    // Request code 0 and the same intent each time mean every notification shares one
    // PendingIntent, which only brings MainActivity to the front.
    val open = PendingIntent.getActivity(
        context,
        0,
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_IMMUTABLE,
    )
    val title = context.getString(
        if (late) R.string.reminder_missed_title else R.string.reminder_title,
    )
    val text = reminder.text
    val notification = Notification.Builder(context, CHANNEL)
        .setSmallIcon(R.drawable.ic_stat_cat)
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(Notification.BigTextStyle().bigText(text))
        .setCategory(Notification.CATEGORY_REMINDER)
        .setWhen(reminder.at)
        .setShowWhen(true)
        .setAutoCancel(true)
        .setContentIntent(open)
        .build()
    // Using the reminder id as the notification id means posting the same reminder again replaces
    // its earlier notification instead of stacking a second one.
    manager.notify(reminder.id.toInt(), notification)
}

/**
 * Alarms do not survive a reboot or a package replacement; these are the system
 * broadcasts after which they are rebuilt.
 */
internal val RESTORE_ACTIONS = setOf(
    Intent.ACTION_BOOT_COMPLETED,
    Intent.ACTION_MY_PACKAGE_REPLACED,
    Intent.ACTION_TIME_CHANGED,
    Intent.ACTION_TIMEZONE_CHANGED,
    // Re-register anything that was withheld under inexact timing, now that the
    // user may have granted it.
    AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED,
)

/**
 * Runs [block] on [work] past the receiver's short execution window. A failed
 * block is dropped rather than crashing the process; the broadcast is finished
 * either way.
 */
internal fun BroadcastReceiver.inBackground(block: suspend () -> Unit) {
    // goAsync keeps the broadcast alive past onReceive until finish is called, and it must be
    // called inside onReceive.
    val pending = goAsync()
    work.launch {
        try {
            block()
        } catch (e: Exception) {
        } finally {
            // finish runs in finally, so the broadcast is released even when the block throws.
            pending.finish()
        }
    }
}

/**
 * Recover after alarms may have been lost: every reminder [Reminders.restore]
 * reports as missed is posted as overdue.
 */
suspend fun restoreReminders(context: Context) {
    val reminders = phoneReminders(context)
    for (missed in reminders.restore()) showReminder(context, missed, late = true)
}

/**
 * Where [AlarmManagerAlarms] sends a reminder's alarm: the reminder is moved on
 * (to its next repeat, or marked shown) and posted.
 */
class ReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DUE) return
        val id = intent.getLongExtra(EXTRA_ID, 0)
        inBackground {
            phoneReminders(context).due(id)?.let { showReminder(context, it, late = false) }
        }
    }
}

/** Re-arms the alarms after one of [RESTORE_ACTIONS], posting the reminders missed meanwhile. */
class ReminderRestoreReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action in RESTORE_ACTIONS) inBackground { restoreReminders(context) }
    }
}
