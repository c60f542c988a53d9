/*
 * Names three failure kinds for reminder storage: read, save and delete.
 */
package com.miritec.pa.reminders

enum class ReminderProblem {
    UNREADABLE,
    NOT_SAVED,
    NOT_DELETED,
}
