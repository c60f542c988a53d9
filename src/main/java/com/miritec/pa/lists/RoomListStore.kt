/*
 * Maps each ListStore call onto the matching ListItemDao call and holds no state of its own. Reads
 * convert rows to ListItem, and inserts build a ListItemRow.
 */
package com.miritec.pa.lists

/** A [ListStore] backed by Room through [ListItemDao]. */
class RoomListStore(private val dao: ListItemDao) : ListStore {

    /**
     * The order the DAO returns is kept, since map preserves it.
     */
    override suspend fun all(): List<ListItem> =
        dao.all().map { ListItem(it.id, it.list, it.text, it.done, it.createdAt) }

    /**
     * New items always start with done = false, and the DAO's Long result is passed back
     * unchanged.
     */
    override suspend fun insert(list: String, text: String, createdAt: Long): Long =
        dao.insert(ListItemRow(list = list, text = text, done = false, createdAt = createdAt))

    override suspend fun setDone(id: Long, done: Boolean) {
        dao.setDone(id, done)
    }

    override suspend fun delete(id: Long) {
        dao.delete(id)
    }

    override suspend fun deleteDone(list: String) {
        dao.deleteDone(list)
    }

    override suspend fun deleteList(list: String) {
        dao.deleteList(list)
    }

    override suspend fun deleteAll() {
        dao.deleteAll()
    }
}
