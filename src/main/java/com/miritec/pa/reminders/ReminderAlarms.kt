/*
 * Declares only the contract; schedule takes the reminder id and its due time.
 */
package com.miritec.pa.reminders

// Schedules and cancels the alarm for a reminder, by reminder id.
internal interface ReminderAlarms {
    fun schedule(id: Long, at: Long)

    fun cancel(id: Long)
}
