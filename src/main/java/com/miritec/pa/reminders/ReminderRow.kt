package com.miritec.pa.reminders

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One scheduled reminder, as the phone database stores it. */
@Entity(tableName = "reminder")
data class ReminderRow(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** What to nudge about. */
    val text: String,
    /** When it fires, as epoch milliseconds. */
    val at: Long,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    /** When it was delivered, or null while it has not been. */
    @ColumnInfo(name = "shown_at") val shownAt: Long?,
    /** The reminder's [Repeat], by code. 0 = a one-off reminder. */
    @ColumnInfo(name = "repeat_rule", defaultValue = "0") val repeatRule: Int = 0,
)
