/*
 * Adapts the Room DAO to the ReminderStore interface, turning each stored row into a Reminder on
 * reads and building a row on insert, with the repeat rule kept as its numeric code.
 */
package com.miritec.pa.reminders

/** A [ReminderStore] backed by the Room [ReminderDao]. */
class RoomReminderStore(private val dao: ReminderDao) : ReminderStore {

    private fun ReminderRow.toReminder() =
        Reminder(id, text, at, createdAt, shownAt, Repeat.of(repeatRule))

    override suspend fun all() = dao.all().map { it.toReminder() }
    override suspend fun find(id: Long) = dao.find(id)?.toReminder()

    override suspend fun insert(text: String, at: Long, createdAt: Long, repeat: Repeat) =
        dao.insert(ReminderRow(text = text, at = at, createdAt = createdAt, shownAt = null, repeatRule = repeat.code))

    override suspend fun markShown(id: Long, shownAt: Long) { dao.markShown(id, shownAt) }
    override suspend fun moveTo(id: Long, at: Long) { dao.moveTo(id, at) }
    override suspend fun delete(id: Long) { dao.delete(id) }
    override suspend fun deleteAll() { dao.deleteAll() }
}
