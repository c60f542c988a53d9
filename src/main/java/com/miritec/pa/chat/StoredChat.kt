/*
 * Pairs a conversation row with its message rows for saving and loading.
 */
package com.miritec.pa.chat

data class StoredChat(
    val conversation: ConversationRow,
    val messages: List<MessageRow>,
)

/*
 * Converts between the in-memory ChatState and the StoredChat rows saved through ChatStore.
 * toStored numbers messages by list order and spells their failures through SAVED_FAILURES.
 * fromStored sorts by that number and reads the spellings back. A turn still waiting for its reply
 * is stored as interrupted, and a message kept on the phone is stored as localOnly with its
 * failure kept.
 */
// How each failure is spelled in a stored message row.
private val SAVED_FAILURES = mapOf(
    ChatFailure.Unreachable to "unreachable",
    ChatFailure.AiNotAnswering to "ai_not_answering",
    ChatFailure.Quota to "quota",
    ChatFailure.Blocked to "blocked",
    ChatFailure.NotSetUp to "not_set_up",
    ChatFailure.Other to "other",
    ChatFailure.Interrupted to "interrupted",
    ChatFailure.AiOff to "ai_off",
    ChatFailure.KeptOnPhone to "kept_on_phone",
)

fun toStored(chat: ChatState): StoredChat {
        // The conversation's times come from its oldest and newest message; with no messages, both
        // are 0.
        val conversation = ConversationRow(
            id = chat.conversationId,
            createdAt = chat.messages.minOfOrNull { it.createdAt } ?: 0L,
            updatedAt = chat.messages.maxOfOrNull { it.createdAt } ?: 0L,
            provider = chat.provider,
        )
        // position is the index in chat.messages, so the first message is 0, and fromStored
        // restores this order.
        val rows = chat.messages.mapIndexed { index, m ->
            // A turn still waiting for its reply is saved as interrupted.
            val failure = when {
                chat.waitingFor != null && m.id == chat.waitingFor -> ChatFailure.Interrupted
                else -> m.failure
            }
            // localOnly is set for local messages and for KeptOnPhone failures; a failure missing
            // from the map is saved as "interrupted".
            MessageRow(
                conversationId = chat.conversationId,
                id = m.id,
                position = index,
                role = m.role.name,
                text = m.text,
                localOnly = m.local || m.failure == ChatFailure.KeptOnPhone,
                createdAt = m.createdAt,
                suggestions = suggestionsToText(m.suggestions),
                failure = failure?.let { SAVED_FAILURES[it] ?: "interrupted" },
            )
        }
        return StoredChat(conversation, rows)
}

/**
 * Any role name other than USER loads as ASSISTANT.
 */
fun fromStored(chat: StoredChat): ChatState = ChatState(
    messages = chat.messages.sortedBy { it.position }.map { row ->
        ChatMessage(
            id = row.id,
            role = if (row.role == Role.USER.name) Role.USER else Role.ASSISTANT,
            text = row.text,
            suggestions = suggestionsFromText(row.suggestions),
            failure = when {
                // A localOnly row that has a failure loads as KeptOnPhone whatever its stored
                // spelling; a localOnly row without one loads as a local message.
                row.localOnly && row.failure != null -> ChatFailure.KeptOnPhone
                // Reverse lookup through the map, where an unknown spelling becomes Interrupted.
                row.failure != null -> SAVED_FAILURES.entries
                    .firstOrNull { it.value == row.failure }?.key ?: ChatFailure.Interrupted
                else -> null
            },
            createdAt = row.createdAt,
            local = row.localOnly && row.failure == null,
        )
    },
    conversationId = chat.conversation.id,
    provider = chat.conversation.provider,
)
