/*
 * Backs MemoryStore with MemoryDao, copying each row's id, text and both timestamps into a Memory;
 * a new row gets the same time as createdAt and updatedAt, and insert returns the id from
 * dao.insert.
 */
package com.miritec.pa.memory

class RoomMemoryStore(private val dao: MemoryDao) : MemoryStore {
    override suspend fun all(): List<Memory> = dao.all().map { Memory(it.id, it.text, it.createdAt, it.updatedAt) }

    override suspend fun insert(text: String, at: Long): Long = dao.insert(MemoryRow(text = text, createdAt = at, updatedAt = at))

    override suspend fun update(
        id: Long,
        text: String,
        at: Long,
    ) = dao.update(id, text, at)

    override suspend fun delete(id: Long) = dao.delete(id)

    override suspend fun deleteAll() = dao.deleteAll()
}
