package com.miritec.pa.reminders

/** One scheduled reminder, as the phone database stores it. */
data class ReminderRow(
    val id: Long = 0,
    /** What to nudge about. */
    val text: String,
    /** When it fires, as epoch milliseconds. */
    val at: Long,
    val createdAt: Long,
    /** When it was delivered, or null while it has not been. */
    val shownAt: Long?,
    /** The reminder's [Repeat], by code. 0 = a one-off reminder. */
    val repeatRule: Int = 0,
)
