/*
 * Holds one conversation as an immutable value, and every change returns a new copy. Sending sets
 * waitingFor to the new question's id, and only answered with that same id clears it, either by
 * appending an assistant reply or by marking the question failed. retrying puts a failed question
 * back into the waiting state. Message ids come from nextId, which is one above the highest id
 * present rather than from list position.
 */
package com.miritec.pa.chat

import com.miritec.pa.actions.ActionStatus

/** The conversation on screen. It accepts nothing new while a reply is awaited. */
data class ChatState(
    val messages: List<ChatMessage> = emptyList(),
    /** Id of the message whose reply is awaited, or null. While set, no new message is accepted. */
    val waitingFor: Long? = null,
    /** Who gave the last reply, or null. */
    val provider: String? = null,
    /** Where this conversation is stored, or 0 for one not stored yet. */
    val conversationId: Long = 0,
    /** The most recent failure, or null when nothing is amiss. */
    val latestFailure: ChatFailure? = null,
    /** Whether the conversation has changes that are not saved yet. */
    val unsaved: Boolean = false,
) {
    /** Id for the next message: one above the highest so far. */
    private val nextId: Long get() = (messages.maxOfOrNull { it.id } ?: 0) + 1

    /** Adds what the person typed, or returns this state unchanged when it cannot be sent: a reply is awaited, or the text is blank or too long. */
    fun withNewMessage(typed: String, at: Long = 0, photo: ByteArray? = null): ChatState {
        // Trimming comes before every check and is what gets stored, so "  hi \n" is kept as "hi",
        // and whitespace-only text counts as empty.
        val text = typed.trim()
        // Each rejection returns this same instance, with no message added and no failure
        // recorded.
        if (waitingFor != null || text.isEmpty() || !fitsInOneMessage(text)) return this
        /** A text-only request to remember something is kept on the phone, so no reply is awaited for it. */
        val kept = if (photo == null && asksToRemember(text)) ChatFailure.KeptOnPhone else null
        // With ids 1, 2 and 5 present, the new message gets 6; a kept message carries KeptOnPhone
        // as its failure from the start.
        val message =
            ChatMessage(id = nextId, role = Role.USER, text = text, createdAt = at, failure = kept, photo = photo)
        // Setting latestFailure to kept also clears any earlier failure on an ordinary send,
        // because kept is null then.
        return copy(messages = messages + message, waitingFor = if (kept == null) message.id else null, latestFailure = kept)
    }

    /** Adds a question and its answer made on this phone. Nothing is awaited afterwards. */
    fun withLocalExchange(typed: String, reply: String, suggestions: List<Suggestion>, at: Long = 0): ChatState {
        val text = typed.trim()
        // These are the same guards as withNewMessage, so a local exchange is also refused while a
        // reply is awaited.
        if (waitingFor != null || text.isEmpty() || !fitsInOneMessage(text)) return this
        /** The latest failure is cleared. */
        val asked = ChatMessage(id = nextId, role = Role.USER, text = text, createdAt = at, local = true)
        // Both ids come from the list before either message is added, so with a highest id of 4
        // the question gets 5 and the answer 6.
        val answer = ChatMessage(
            id = nextId + 1, role = Role.ASSISTANT,
            text = reply, suggestions = suggestions, createdAt = at, local = true,
        )
        // waitingFor is left alone and stays null, as the guard above ensured.
        return copy(messages = messages + asked + answer, latestFailure = null)
    }

    /** Adds a reply made on this phone, with no question before it. */
    fun withLocalReply(reply: String, at: Long = 0): ChatState =
        copy(messages = messages + ChatMessage(id = nextId, role = Role.ASSISTANT, text = reply, createdAt = at, local = true))

    /** The suggestion at [index] of the message with [messageId], or null. */
    fun suggestion(messageId: Long, index: Int): Suggestion? =
        messages.firstOrNull { it.id == messageId }?.suggestions?.getOrNull(index)

    /** Marks the suggestion at [index] of the message with [messageId] with [status]. */
    fun answeredSuggestion(messageId: Long, index: Int, status: ActionStatus): ChatState =
        copy(messages = messages.map { message ->
            if (message.id != messageId) message
            else message.copy(suggestions = message.suggestions.mapIndexed { i, suggestion ->
                if (i == index) suggestion.copy(status = status) else suggestion
            })
        })

    /** Sends a failed message again. Unchanged when a reply is awaited, there is no such failed message, or it was kept on the phone. */
    fun retrying(id: Long, at: Long = 0): ChatState {
        // Only a message that carries a failure matches, so an id that was answered normally
        // leaves the state unchanged.
        val failed = messages.firstOrNull { it.id == id && it.failure != null }
        if (waitingFor != null || failed == null || failed.failure == ChatFailure.KeptOnPhone) return this
        /** The failure is dropped, the message moves to the end with the new time, and its reply is awaited. */
        val again = failed.copy(failure = null, createdAt = at)
        // The message keeps its old id while moving to the end, so list order and id order can
        // differ, and nextId still takes the maximum. Setting waitingFor to this id lets the next
        // answered call for it be accepted.
        return copy(messages = messages - failed + again, waitingFor = id, latestFailure = null)
    }

    /** Takes the result for the awaited message [id]; unchanged for any other id. */
    fun answered(id: Long, result: ChatResult, at: Long = 0): ChatState {
        // An answer for any id other than the awaited one is ignored; while waiting for 7,
        // answered(6, …) returns this unchanged.
        if (waitingFor == null || waitingFor != id) return this
        return when (result) {
            is ChatResult.Reply -> {
                /** Once answered, the question no longer keeps its photo. */
                val mapped = messages.map { if (it.id == id && it.photo != null) it.copy(photo = null) else it }
                // A reply updates provider but leaves latestFailure as it was; only a failure sets
                // latestFailure.
                copy(
                    messages = mapped + ChatMessage(
                        id = nextId, role = Role.ASSISTANT,
                        text = result.text, suggestions = result.suggestions, createdAt = at,
                    ),
                    waitingFor = null, provider = result.provider,
                )
            }
            is ChatResult.Failed -> copy(
                messages = messages.map { if (it.id == id) it.copy(failure = result.failure) else it },
                waitingFor = null, latestFailure = result.failure,
            )
        }
    }
}

/*
 * Decides whether a failed message is offered for sending again. A switched-off AI refuses every
 * failure before its kind is looked at.
 */
/** Whether to offer sending a failed message again: never with the AI off, never for quota, blocked or kept-on-phone failures, and for [ChatFailure.NotSetUp] only once set up. */
fun canRetry(failure: ChatFailure, setUp: Boolean, aiOn: Boolean = true): Boolean = when {
    !aiOn -> false
    else -> when (failure) {
        ChatFailure.Quota, ChatFailure.Blocked -> false
        ChatFailure.Interrupted -> true
        is ChatFailure.TooMany -> true
        ChatFailure.KeptOnPhone -> false
        // NotSetUp turns retryable as soon as setUp is true.
        ChatFailure.NotSetUp -> setUp
        ChatFailure.Unreachable, ChatFailure.AiNotAnswering, ChatFailure.Other, ChatFailure.AiOff -> true
    }
}
