/*
 * Keeps an in-memory snapshot of the saved lists in step with a ListStore and reports each new
 * snapshot through onChange. Every public operation takes the storage mutex, runs its store calls,
 * then rereads the whole store before releasing it, so writes never interleave and each one is
 * followed by a fresh snapshot. Store failures become nulls inside attempt and show up as a
 * problem on the state instead of as exceptions.
 */
package com.miritec.pa.lists

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** App-facing form of the lists. */
class Lists(
    private val store: ListStore,
    private val clock: () -> Long,
    private val onChange: (ListsState) -> Unit = {},
) {
    // Each assignment calls onChange synchronously, while the caller still holds the mutex.
    var state: ListsState = ListsState()
        private set(value) {
            field = value
            onChange(value)
        }

    private val storage = Mutex()

    suspend fun refresh() {
        storage.withLock { read(problem = null) }
    }

    /** Appends one item per usable text; items already saved are kept when a later one fails. */
    suspend fun add(
        list: String,
        texts: List<String>,
    ): List<Long>? {
        val target = usableListName(list) ?: return null
        val items = texts.mapNotNull(::usableListItem)
        // A null from either check returns before the lock is taken. Unusable texts are dropped
        // rather than rejecting the batch.
        if (items.isEmpty()) return null

        var complete = false
        val ids =
            storage.withLock {
                val saved = mutableListOf<Long>()
                for (text in items) {
                    // Each insert is tried on its own. For example, with three texts where the
                    // second fails, the result is two ids and complete is false.
                    attempt { store.insert(target, text, clock()) }?.let(saved::add)
                }
                complete = saved.size == items.size

                // A mixed outcome is not a failure — those entries are real — but
                // the caller must be able to tell the user not everything stuck.
                read(if (complete) null else ListProblem.NOT_SAVED)
                // Null only when no insert succeeded.
                if (saved.isEmpty()) null else saved
            }
        return ids
    }

    suspend fun setDone(
        id: Long,
        done: Boolean,
    ): Boolean = change { store.setDone(id, done) }

    suspend fun delete(id: Long): Boolean = change { store.delete(id) }

    suspend fun clearDone(list: String): Boolean = change { store.deleteDone(list) }

    suspend fun deleteList(list: String): Boolean = change { store.deleteList(list) }

    suspend fun deleteAll(): Boolean = change { store.deleteAll() }

    /** True when the storage change was applied, false when it was not. */
    private suspend fun change(call: suspend () -> Unit): Boolean =
        storage.withLock {
            val applied = attempt(call) != null
            read(if (applied) null else ListProblem.NOT_DELETED)
            applied
        }

    private suspend fun read(problem: ListProblem?) {
        val items = attempt { store.all() }
        state =
            if (items != null) {
                ListsState(items, problem)
            } else {
                // If the reread fails, the old items stay, and a problem from the write takes
                // priority over UNREADABLE.
                state.copy(problem = problem ?: ListProblem.UNREADABLE)
            }
    }

    /** Null on any storage failure, cancellation aside. */
    private suspend fun <T> attempt(call: suspend () -> T): T? =
        try {
            call()
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancellation is not reported as a storage failure.
            throw cancelled
        } catch (_: Exception) {
            null
        }
}
