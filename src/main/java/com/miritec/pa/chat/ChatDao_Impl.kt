/*
 * Carries out each ChatDao call on the shared RoomDatabase. The @Transaction methods run the
 * ChatDao body inside one transaction through performInTransactionSuspending; the other calls go
 * through performSuspending, writes in a transaction, reads read-only outside one. Each query
 * prepares a statement, binds its arguments by position, steps it and closes it in a finally
 * block. Booleans are stored as INTEGER 1 or 0.
 */
package com.miritec.pa.chat

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements ChatDao's abstract queries against one RoomDatabase. The three adapters built in init
 * are created once and reused by every insert or update call. ChatDao's own methods are wrapped in
 * a transaction, so the protected calls they make share it.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "LocalVariableName", "RedundantSuppression", "RedundantUnitReturnType", "PrivatePropertyName", "unused"])
class ChatDao_Impl(`__db`: RoomDatabase) : ChatDao() {
    /**
     * The database every call here runs against. performSuspending and
     * performInTransactionSuspending take their connection from it.
     */
    private val __db: RoomDatabase

    /**
     * Used for each conversation insert. insertAndReturnId reports the row id SQLite ends up with,
     * so a fresh row's assigned id reaches the caller.
     */
    private val __insertAdapterOfConversationRow: EntityInsertAdapter<ConversationRow>

    /**
     * OR REPLACE means a message that collides with an existing key overwrites that row rather
     * than aborting the insert.
     */
    private val __insertAdapterOfMessageRow: EntityInsertAdapter<MessageRow>

    /**
     * With UPDATE OR ABORT, a constraint violation aborts the statement. An id that matches no row
     * changes nothing and raises no error.
     */
    private val __updateAdapterOfConversationRow: EntityDeleteOrUpdateAdapter<ConversationRow>

    init {
        this.__db = `__db`
        this.__insertAdapterOfConversationRow = object : EntityInsertAdapter<ConversationRow>() {
            // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `conversation` (`id`,`created_at`,`updated_at`,`provider`) VALUES (nullif(?, 0),?,?,?)"

            // Positions 1 to 4 follow the column list in createQuery. bindText takes a non-null
            // String, so a null provider needs its own bindNull branch.
            protected override fun bind(statement: SQLiteStatement, entity: ConversationRow) {
                // An id of 0 reaches nullif, so a new conversation gets a fresh id. For example,
                // id 0 is stored as the next AUTOINCREMENT value, while id 12 replaces row 12.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.createdAt)
                statement.bindLong(3, entity.updatedAt)
                val _tmpProvider: String? = entity.provider
                if (_tmpProvider == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpProvider)
                }
            }
        }
        this.__insertAdapterOfMessageRow = object : EntityInsertAdapter<MessageRow>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `message` (`conversation_id`,`id`,`position`,`role`,`text`,`local_only`,`created_at`,`suggestions`,`failure`) VALUES (?,?,?,?,?,?,?,?,?)"

            // The nine positions follow the column order of the INSERT. position is widened to
            // Long for bindLong. failure is the only column bound as NULL; the other text fields
            // are always bound as text.
            protected override fun bind(statement: SQLiteStatement, entity: MessageRow) {
                statement.bindLong(1, entity.conversationId)
                statement.bindLong(2, entity.id)
                statement.bindLong(3, entity.position.toLong())
                statement.bindText(4, entity.role)
                statement.bindText(5, entity.text)
                statement.bindLong(6, if (entity.localOnly) 1L else 0L)
                statement.bindLong(7, entity.createdAt)
                statement.bindText(8, entity.suggestions)
                val _tmpFailure: String? = entity.failure
                if (_tmpFailure == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpFailure)
                }
            }
        }
        this.__updateAdapterOfConversationRow = object : EntityDeleteOrUpdateAdapter<ConversationRow>() {
            protected override fun createQuery(): String = "UPDATE OR ABORT `conversation` SET `id` = ?,`created_at` = ?,`updated_at` = ?,`provider` = ? WHERE `id` = ?"

            // The id is bound twice: position 1 sets the column and position 5 picks the row in
            // WHERE. Because both take the same value, the id itself is never changed by an
            // update.
            protected override fun bind(statement: SQLiteStatement, entity: ConversationRow) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.createdAt)
                statement.bindLong(3, entity.updatedAt)
                val _tmpProvider: String? = entity.provider
                if (_tmpProvider == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpProvider)
                }
                statement.bindLong(5, entity.id)
            }
        }
    }

    /**
     * Returns the id insertAndReturnId reports. A conversation passed with id 0 comes back with
     * the id SQLite assigned, which the caller needs before it can attach messages to it.
     */
    protected override suspend fun insert(conversation: ConversationRow): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        __insertAdapterOfConversationRow.insertAndReturnId(_connection, conversation)
    }

    /**
     * handle's changed-row count is dropped, so an update that matched no row looks the same to
     * the caller as one that did.
     */
    protected override suspend fun update(conversation: ConversationRow): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        __updateAdapterOfConversationRow.handle(_connection, conversation)
        Unit
    }

    /**
     * The whole list is written inside one transaction, so an error partway through rolls back the
     * messages already inserted by this call.
     */
    protected override suspend fun insert(messages: List<MessageRow>): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        __insertAdapterOfMessageRow.insert(_connection, messages)
    }

    /** The ChatDao body runs inside one transaction, so its inner calls join it. */
    override suspend fun save(chat: StoredChat): Long = performInTransactionSuspending(__db) {
        super@ChatDao_Impl.save(chat)
    }

    /**
     * Reading the conversation and its messages in one transaction keeps a concurrent save from
     * landing between those reads and mixing two states.
     */
    override suspend fun latest(): StoredChat? = performInTransactionSuspending(__db) {
        super@ChatDao_Impl.latest()
    }

    override suspend fun chat(id: Long): StoredChat? = performInTransactionSuspending(__db) {
        super@ChatDao_Impl.chat(id)
    }

    /**
     * Read-only and outside a transaction, since it is a single SELECT.
     */
    override suspend fun list(): List<ChatSummary> {
        // A conversation's title is the text of its lowest-position USER message without a
        // failure. For example, with position 0 failed and position 1 fine, position 1's text is
        // used. With none, COALESCE gives an empty string, so getText below never meets NULL.
        // Equal updated_at values are ordered by the higher id first.
        val _sql: String = """
        SELECT conversation.id, conversation.updated_at,
                COALESCE((SELECT message.text FROM message
                           WHERE message.conversation_id = conversation.id
                             AND message.role = 'USER'
                             AND message.failure IS NULL
                        ORDER BY message.position LIMIT 1), '') AS title
        FROM conversation
        ORDER BY conversation.updated_at DESC, conversation.id DESC
        """
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                // The SQL alias is title, but the value is stored as the firstText field of
                // ChatSummary.
                val _columnIndexOfFirstText: Int = getColumnIndexOrThrow(_stmt, "title")
                val _result: MutableList<ChatSummary> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ChatSummary
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(index = _columnIndexOfUpdatedAt)
                    val _tmpFirstText: String
                    _tmpFirstText = _stmt.getText(index = _columnIndexOfFirstText)
                    _item = ChatSummary(id = _tmpId, updatedAt = _tmpUpdatedAt, firstText = _tmpFirstText)
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteAll() {
        // Names only the conversation table. Whatever happens to message rows depends on the
        // schema, not on this statement.
        val _sql: String = "DELETE FROM conversation"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * An id matching no conversation deletes nothing and is not reported.
     */
    override suspend fun delete(id: Long) {
        val _sql: String = "DELETE FROM conversation WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // There is a single placeholder, so the index stays at 1.
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(index = _argIndex, value = id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes message rows only; the conversation row itself stays.
     */
    protected override suspend fun deleteMessagesOf(conversationId: Long) {
        val _sql: String = "DELETE FROM message WHERE conversation_id = ?"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(index = _argIndex, value = conversationId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    protected override suspend fun messagesOf(conversationId: Long): List<MessageRow> {
        // ORDER BY position returns messages in conversation order. SELECT * columns are found by
        // name below, so their order in the table does not matter.
        val _sql: String = "SELECT * FROM message WHERE conversation_id = ? ORDER BY position"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(index = _argIndex, value = conversationId)
                // Every index is resolved before the first step, so a missing column throws even
                // when the conversation has no messages.
                val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
                val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfLocalOnly: Int = getColumnIndexOrThrow(_stmt, "local_only")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
                val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
                val _result: MutableList<MessageRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageRow
                    val _tmpConversationId: Long
                    _tmpConversationId = _stmt.getLong(index = _columnIndexOfConversationId)
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpPosition: Int
                    // The column is read as a 64-bit value and narrowed to Int to match
                    // MessageRow's position field.
                    _tmpPosition = _stmt.getLong(index = _columnIndexOfPosition).toInt()
                    val _tmpRole: String
                    _tmpRole = _stmt.getText(index = _columnIndexOfRole)
                    val _tmpText: String
                    _tmpText = _stmt.getText(index = _columnIndexOfText)
                    val _tmpLocalOnly: Boolean
                    _tmpLocalOnly = _stmt.getLong(index = _columnIndexOfLocalOnly).toInt() != 0
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(index = _columnIndexOfCreatedAt)
                    val _tmpSuggestions: String
                    _tmpSuggestions = _stmt.getText(index = _columnIndexOfSuggestions)
                    val _tmpFailure: String?
                    _tmpFailure = if (_stmt.isNull(index = _columnIndexOfFailure)) null else _stmt.getText(index = _columnIndexOfFailure)
                    _item = MessageRow(
                        conversationId = _tmpConversationId, id = _tmpId, position = _tmpPosition,
                        role = _tmpRole, text = _tmpText, localOnly = _tmpLocalOnly,
                        createdAt = _tmpCreatedAt, suggestions = _tmpSuggestions, failure = _tmpFailure,
                    )
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    protected override suspend fun latestConversation(): ConversationRow? {
        // Picks the most recently updated conversation. A tie on updated_at goes to the larger id,
        // the same order list uses, so the newest chat and the top of the list agree.
        val _sql: String = "SELECT * FROM conversation ORDER BY updated_at DESC, id DESC LIMIT 1"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // readConversation steps once, so the statement is closed after at most one row.
                readConversation(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    protected override suspend fun conversation(id: Long): ConversationRow? {
        val _sql: String = "SELECT * FROM conversation WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(index = _argIndex, value = id)
                readConversation(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /** The first row of a conversation query, or null when there is none. */
    private fun readConversation(_stmt: SQLiteStatement): ConversationRow? {
        // Column indexes are looked up before stepping, so a missing column fails even when no row
        // matches.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        // Only the first row is read. For latestConversation, LIMIT 1 means no other row exists.
        // An empty result, such as an unknown id, gives null.
        if (!_stmt.step()) return null
        // provider may be NULL in the table and maps to a null field, never to an empty string.
        val _tmpProvider: String? = if (_stmt.isNull(index = _columnIndexOfProvider)) null else _stmt.getText(index = _columnIndexOfProvider)
        return ConversationRow(
            id = _stmt.getLong(index = _columnIndexOfId),
            createdAt = _stmt.getLong(index = _columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(index = _columnIndexOfUpdatedAt),
            provider = _tmpProvider,
        )
    }

    companion object {
        /** No type converters are needed; ChatDatabase_Impl reads this list. */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
