/*
 * Adapts NoteDao to NoteStore by forwarding each call to the DAO unchanged.
 */
package com.miritec.pa.notes

/** The production [NoteStore], backed by Room. */
class RoomNoteStore(private val dao: NoteDao) : NoteStore {
    /**
     * Each NoteRow is copied field by field into a Note.
     */
    override suspend fun all(): List<Note> =
        dao.all().map { Note(it.id, it.text, it.updatedAt) }

    override suspend fun insert(text: String, at: Long) {
        // No id is passed, so NoteRow's default id applies.
        dao.insert(NoteRow(text = text, updatedAt = at))
    }

    override suspend fun update(id: Long, text: String, at: Long) {
        dao.update(id, text, at)
    }

    override suspend fun delete(id: Long) {
        dao.delete(id)
    }

    override suspend fun deleteAll() {
        dao.deleteAll()
    }
}
