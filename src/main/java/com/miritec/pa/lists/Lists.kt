/*
 * Normalises dictated text into bounded item texts and list names, or null when unusable, splits
 * spoken lists into items, and matches spoken words to open items.
 *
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

/** Name of the default list, which the to-do spellings collapse to. */
const val DEFAULT_LIST = "to-do"

/** Longest a list name may be once normalised. */
const val MAX_LIST_NAME_CHARS = 40

/** Longest an item may be once trimmed, in code points. */
const val MAX_LIST_ITEM_CHARS = 200

/** Normalise a raw item ("Call the dentist.") to a trimmed non-blank one, capped by codepoints, or null. */
fun usableListItem(text: String): String? {
    // Trims only the ends, so " milk, " becomes "milk" while inner commas stay.
    val trimmed = text.trim(' ', '.', ',')
    // Counts code points, so an emoji counts once toward the limit.
    return if (trimmed.isNotEmpty() && trimmed.codePointCount(0, trimmed.length) <= MAX_LIST_ITEM_CHARS) trimmed else null
}

/** Normalise a raw list name ("To-do list") to lowercase without a trailing " list", with whitespace collapsed and to-do spellings merged, or null. */
fun usableListName(name: String): String? {
    // Lowercasing first lets "To-do List" lose its suffix, giving "to-do".
    val cleaned = name.trim()
        .lowercase()
        .removeSuffix(" list")
        .trim()
        .replace(Regex("\\s+"), " ")
    val collapsed = when (cleaned) {
        "to do", "to-do", "todo", "todos" -> DEFAULT_LIST
        else -> cleaned
    }
    // Name length counts chars, not code points.
    return collapsed.takeIf { it.isNotEmpty() && it.length <= MAX_LIST_NAME_CHARS }
}

/** Split a dictated list into items on commas, "and" and "&". */
fun splitItems(words: String): List<String> =
    words.split(Regex("\\s*,\\s*(?:and\\s+)?|\\s+and\\s+|\\s*&\\s*"))
        .map { it.trim(' ', '.') }
        .filter { it.isNotEmpty() }

/** Open items matching the words case-insensitively, exact match before partial. */
fun matchingItems(items: List<ListItem>, words: String): List<ListItem> {
    val wanted = words.trim().lowercase()
    // Blank words match nothing.
    if (wanted.isEmpty()) return emptyList()
    val open = items.filter { !it.done }
    val exact = open.filter { it.text.lowercase() == wanted }
    // An exact match wins, so "milk" returns "Milk" but not "Oat milk".
    if (exact.isNotEmpty()) return exact
    return open.filter { wanted in it.text.lowercase() }
}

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
        return storage.withLock {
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
    }

    suspend fun setDone(
        id: Long,
        done: Boolean,
    ): Boolean = change(ListProblem.NOT_SAVED) { store.setDone(id, done) }

    suspend fun delete(id: Long): Boolean = change(ListProblem.NOT_DELETED) { store.delete(id) }

    suspend fun clearDone(list: String): Boolean = change(ListProblem.NOT_DELETED) { store.deleteDone(list) }

    suspend fun deleteList(list: String): Boolean = change(ListProblem.NOT_DELETED) { store.deleteList(list) }

    suspend fun deleteAll(): Boolean = change(ListProblem.NOT_DELETED) { store.deleteAll() }

    /** True when the storage change was applied, false when it was not. */
    private suspend fun change(failure: ListProblem, call: suspend () -> Unit): Boolean =
        storage.withLock {
            val applied = attempt(call) != null
            read(if (applied) null else failure)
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
