/*
 * Keeps one chat state in memory, writes it through the store and sends its messages to the
 * delivery callback. Callers start an exchange with send or retry, which only change the state,
 * then pass the returned state to deliver, which saves, waits for the answer and records it. A
 * counter names the chat on screen, and each change of chat bumps it. Saves, replies and action
 * results check that counter after they suspend, so their late results never touch a newer chat.
 * Store calls run one at a time under a mutex.
 */
package com.miritec.pa.chat

import com.miritec.pa.actions.ActionStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the current chat, stores it through [ChatStore] and hands its messages to the delivery callback.
 */
class ChatSession(
    private val store: ChatStore,
    private val deliver: suspend (List<ChatMessage>) -> ChatResult,
    private val clock: () -> Long,
    private val onChange: (ChatState) -> Unit,
) {
    /**
     * Every assignment, including the ones inside save, calls onChange with the new state.
     */
    var state: ChatState = ChatState()
        private set(value) {
            field = value
            onChange(value)
        }

    private var loaded = false
    // Grows whenever the shown chat is left, so late results for an old chat are dropped.
    private var chat = 0
    // Stored conversation id for each chat counter value.
    private val numbers = HashMap<Int, Long>()
    /**
     * Counter values whose chat was deleted, so that pending saves for them write nothing.
     */
    private val deleted = HashSet<Int>()
    private val storage = Mutex()
    // Suggestions whose action is running, as message id and index.
    private val running = HashSet<Pair<Long, Int>>()

    suspend fun load() {
        if (loaded) return

        // If the store lookup fails or finds nothing, the empty default state stays and loading
        // still counts as done.
        storage.withLock {
            val saved = attempt { store.latest()?.let(::fromStored) }
            if (saved != null) state = saved
            loaded = true
        }
    }

    fun send(typed: String, photo: ByteArray? = null) = begin(state.withNewMessage(typed, clock(), photo))

    fun retry(id: Long) = begin(state.retrying(id, clock()))

    /**
     * ChatState methods return the same instance when they refuse a change, so identity decides. A
     * null result means nothing should be delivered.
     */
    private fun begin(next: ChatState): ChatState? {
        if (!loaded || next === state) return null

        state = next
        return next
    }

    /**
     * Probes with an empty reply without keeping the result, so the state is not changed.
     */
    fun canTakeLocal(typed: String) = loaded && state.withLocalExchange(typed, "", emptyList()) !== state

    suspend fun addLocal(typed: String, reply: String, suggestions: List<Suggestion> = emptyList()): Boolean {
        if (!loaded) return false
        val next = state.withLocalExchange(typed, reply, suggestions, clock())
        if (next === state) return false

        state = next
        save()
        return true
    }

    suspend fun addLocalReply(reply: String) {
        if (!loaded) return
        state = state.withLocalReply(reply, clock())
        save()
    }

    /**
     * The state is saved first, even when nothing is waiting. The counter is read before any
     * suspension.
     */
    suspend fun deliver(next: ChatState): ChatResult?{
        val id = next.waitingFor
        val shown = chat
        save()
        if (id == null) return null

        val result = deliver(next.messages)
        // An answer for a chat that was left or deleted in the meantime is dropped.
        if (shown != chat) return null

        state = state.answered(id, result, clock())
        save()
        return result
    }

    suspend fun answerSuggestion(
        messageId: Long,
        index: Int,
        run: suspend (Suggestion) -> ActionStatus,
    ) {
        // Only a suggestion that is still waiting can run. The running set stops a second tap on
        // the same message id and index while the action runs.
        val suggestion = state.suggestion(messageId, index)
            ?.takeIf { it.status == ActionStatus.WAITING }
            ?: return
        val place = messageId to index
        if (!running.add(place)) return
        val shown = chat

        try {
            val status = run(suggestion)
            // The return leaves through finally and skips save. An exception from run also skips
            // it.
            if (shown != chat) return
            state = state.answeredSuggestion(messageId, index, status)
        } finally {
            running.remove(place)
        }
        save()
    }

    fun newChat(): Boolean {
        // Refuses while a reply or an action is pending, and when the chat is already empty.
        if (!loaded || state.waitingFor != null || running.isNotEmpty() || state.messages.isEmpty()) return false

        chat += 1
        state = ChatState()
        return true
    }

    suspend fun history(): List<ChatSummary>? = storage.withLock { attempt(store::list) }

    suspend fun open(id: Long): Boolean {
        if (!loaded) return false
        if (id == state.conversationId) return true

        return storage.withLock {
            val stored = attempt { store.chat(id) }

            // Busy checks come after the store read, because a send may have started during it.
            if (stored == null || state.waitingFor != null || running.isNotEmpty()) {
                false
            } else {
                chat += 1
                state = fromStored(stored)
                true
            }
        }
    }

    suspend fun delete(id: Long): Boolean = storage.withLock {
        val deleted = attempt { store.delete(id) } != null
        if (deleted && state.conversationId == id) leaveDeletedChat()
        deleted
    }

    // Clearing history also clears the shown chat.
    suspend fun deleteAll(): Boolean = storage.withLock {
        val deleted = attempt(store::deleteAll) != null
        if (deleted) leaveDeletedChat()
        deleted
    }

    private fun leaveDeletedChat() {
        // Marks the old counter as deleted before moving on, so its queued saves are dropped.
        deleted += chat
        chat += 1
        state = ChatState()
    }

    // Stores the current chat under its known number; marks it unsaved when storing fails.
    private suspend fun save() {
        val shown = chat
        val snapshot = state
        if (snapshot.messages.isEmpty()) return

        storage.withLock {
            // Returning from withLock only leaves the lock block.
            if (shown in deleted) return@withLock

            // A number saved earlier for this counter wins over the snapshot's id. For example, if
            // the first save of chat 3 returned 7, later saves of chat 3 write to 7 even when the
            // snapshot has no id yet.
            val number = numbers[shown] ?: snapshot.conversationId
            val saved = attempt { store.save(toStored(snapshot.copy(conversationId = number))) }
            if (saved != null) numbers[shown] = saved
            if (shown == chat) {
                state = if (saved != null) {
                    state.copy(conversationId = saved, unsaved = false)
                } else {
                    state.copy(unsaved = true)
                }
            }
        }
    }

    private suspend fun <T> attempt(call: suspend () -> T): T? =
        try {
            call()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            null
        }
}
