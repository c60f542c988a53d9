/*
 * Reads and writes chat history through Room, treating a conversation row and its message rows as
 * one unit. save() writes the conversation row, then swaps out its whole message set. latest() and
 * chat() read a conversation and its messages inside one transaction. list() builds titled
 * summaries in a single query, and deletes rely on the cascading foreign key.
 */
package com.miritec.pa.chat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/**
 * The chat store. A conversation is loaded or replaced as a unit,
 * together with all of its messages.
 */
@Dao
abstract class ChatDao {
    /** Saves [chat] whole and returns its id, in one transaction. An id
     * of 0 is a fresh chat, which takes the next id. */
    @Transaction
    open suspend fun save(chat: StoredChat): Long {
        // An id of 0 means the row is new, so insert() returns the id that autoincrement gives it.
        val id = if (chat.conversation.id == 0L) {
            insert(chat.conversation)
        } else {
            // For an existing id, the row is updated in place and its own id is kept.
            update(chat.conversation)
            chat.conversation.id
        }
        // Old messages are cleared before the new set goes in, so messages no longer in the chat
        // do not stay behind.
        deleteMessagesOf(id)
        // Each message is stamped with the resolved id, so a fresh chat's messages point at its
        // new row and meet the foreign key.
        insert(chat.messages.map { it.copy(conversationId = id) })
        return id
    }

    /**
     * Runs in a transaction so the conversation and its messages come from one consistent state.
     */
    @Transaction
    open suspend fun latest(): StoredChat? =
        latestConversation()?.let { StoredChat(it, messagesOf(it.id)) }

    @Transaction
    open suspend fun chat(id: Long): StoredChat? =
        conversation(id)?.let { StoredChat(it, messagesOf(it.id)) }

    /** Newest first; a chat's title is its first user message that did
     * not fail. */
    @Query(
        """
        SELECT conversation.id, conversation.updated_at,
                COALESCE((SELECT message.text FROM message
                           WHERE message.conversation_id = conversation.id
                             AND message.role = 'USER'
                             AND message.failure IS NULL
                        ORDER BY message.position LIMIT 1), '') AS title
        FROM conversation
        ORDER BY conversation.updated_at DESC, conversation.id DESC
        """,
    )
    /**
     * A chat with no qualifying user message gets an empty title. Chats with equal updated_at are
     * ordered by higher id first.
     */
    abstract suspend fun list(): List<ChatSummary>

    /** Messages leave with their conversations (the foreign key cascades). */
    @Query("DELETE FROM conversation")
    abstract suspend fun deleteAll()

    /** Messages leave with their conversation (the foreign key cascades). */
    @Query("DELETE FROM conversation WHERE id = :id")
    abstract suspend fun delete(id: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insert(conversation: ConversationRow): Long

    @Update
    protected abstract suspend fun update(conversation: ConversationRow)

    /**
     * Messages are keyed by (conversation_id, id), so a repeated pair in the list replaces the
     * earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insert(messages: List<MessageRow>)

    @Query("DELETE FROM message WHERE conversation_id = :conversationId")
    protected abstract suspend fun deleteMessagesOf(conversationId: Long)

    @Query("SELECT * FROM message WHERE conversation_id = :conversationId ORDER BY position")
    protected abstract suspend fun messagesOf(conversationId: Long): List<MessageRow>

    /**
     * Uses the same ordering as list(), so this picks the chat that list() shows first.
     */
    @Query("SELECT * FROM conversation ORDER BY updated_at DESC, id DESC LIMIT 1")
    protected abstract suspend fun latestConversation(): ConversationRow?

    @Query("SELECT * FROM conversation WHERE id = :id")
    protected abstract suspend fun conversation(id: Long): ConversationRow?
}
