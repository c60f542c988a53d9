/*
 * An immutable reminder record. upcoming is derived from shownAt, so a reminder counts as
 * delivered once it is copied with a delivery time.
 */
package com.miritec.pa.reminders

/**
 * One timed reminder. [at] is an epoch instant in milliseconds, never local wall
 * time. [shownAt] is the delivery marker; null means it is still upcoming.
 * [repeat] is its repeat rule; NONE is a one-shot.
 */
data class Reminder(
    val id: Long,
    val text: String,
    val at: Long,
    val createdAt: Long,
    val shownAt: Long? = null,
    val repeat: Repeat = Repeat.NONE,
) {
    val upcoming: Boolean get() = shownAt == null
}
