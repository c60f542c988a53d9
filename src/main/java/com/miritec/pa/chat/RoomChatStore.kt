/*
 * Implements ChatStore by passing every call straight to ChatDao, with no caching, checks or
 * mapping of its own.
 */
package com.miritec.pa.chat

class RoomChatStore(private val dao: ChatDao) : ChatStore {
    override suspend fun latest(): StoredChat? = dao.latest()
    override suspend fun save(chat: StoredChat): Long = dao.save(chat)
    override suspend fun list(): List<ChatSummary> = dao.list()
    override suspend fun chat(id: Long): StoredChat? = dao.chat(id)
    override suspend fun delete(id: Long) = dao.delete(id)
    override suspend fun deleteAll() = dao.deleteAll()
}
