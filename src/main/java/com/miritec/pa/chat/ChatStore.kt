package com.miritec.pa.chat

/** Where conversations are kept. */
interface ChatStore {
    /** Summaries of the saved conversations. */
    suspend fun list(): List<ChatSummary>

    /** The conversation with this id, or null when there is none. */
    suspend fun chat(id: Long): StoredChat?

    /** Saves a conversation and returns its id. */
    suspend fun save(chat: StoredChat): Long

    /** Deletes the conversation with this id. */
    suspend fun delete(id: Long)

    /** The most recent conversation, or null when there is none. */
    suspend fun latest(): StoredChat?

    /** Deletes every conversation. */
    suspend fun deleteAll()
}
