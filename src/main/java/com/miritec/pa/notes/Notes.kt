/*
 * Serialises every note change and read behind one mutex. Each public call trims and checks its
 * text, runs the store write through attempt, and then read replaces state with the store's list.
 * The state setter passes each new value to onChange, so listeners get one update per locked call,
 * failed ones included. Because the write and its read-back share one lock hold, no other write
 * can land between them.
 */
package com.miritec.pa.notes

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The Notes feature's handling of changes to the saved notes.
 *
 * It changes the data first and reads the state back after, under one lock. So [state] is only
 * ever a reading the store returned, and when a change does not land, the last list stays in
 * place with a problem set, with [onChange] firing for every new state.
 *
 * Rejected text fails quietly: it is not saved and the state is left alone. Failed storage
 * sets a problem on the state. The lock is always released, even when a change throws.
 */
class Notes(
  private val store: NoteStore,
  private val clock: () -> Long,
  private val onChange: (NotesState) -> Unit,
) {

    /** What is on show, kept apart from [store] so a failed read cannot empty the list. */
    var state: NotesState = NotesState()
        private set(value) {
            field = value
            onChange(value)
        }

    /**
     * Not reentrant, so read takes no lock of its own and relies on its callers already holding
     * storage.
     */
    private val storage = Mutex()

    /** Read the store as it stands. A failure is a note on the state, never a throw. */
    suspend fun refresh() { storage.withLock { read(problem = null) } }

    /** Keep [text], trimmed, if it fits. */
    suspend fun add(text: String): Boolean {
        // Rejected text returns false before the lock is taken, so neither state nor onChange is
        // touched.
        val words = usable(text) ?: return false
        // clock is sampled inside the block, under the lock, so stamps are taken in the order
        // writes land.
        return change(NoteProblem.NOT_SAVED) { store.insert(words, clock()) }
    }

    /** Replace what is saved as [id] with [text], trimmed, if it fits. */
    suspend fun edit(id: Long, text: String): Boolean {
        val words = usable(text) ?: return false
        return change(NoteProblem.NOT_SAVED) {
            store.update(id, words, clock())
        }
    }

    suspend fun delete(id: Long): Boolean =
        change(NoteProblem.NOT_DELETED) { store.delete(id) }

    suspend fun deleteAll(): Boolean =
        change(NoteProblem.NOT_DELETED) { store.deleteAll() }

    /** [text] trimmed, or null when there is nothing left of it, or it will not fit in one. */
    private fun usable(text: String): String? {
        val clean = text.trim()
        // For example, three spaces trim to "" and give null, so add returns false.
        return clean.takeIf { it.isNotEmpty() && it.fitsInANote() }
    }

    /**
     * Run [block] against the store and read it back, within one lock hold. If it throws, the
     * list is read again, now carrying [failure].
     *
     * Cancellation is rethrown, not caught, so a cancelled write reports nothing at all.
     */
    private suspend fun change(failure: NoteProblem, block: suspend () -> Unit): Boolean =
        storage.withLock {
            // attempt yields Unit on success and null on any other throw, so non-null means the
            // write went through.
            val changed = attempt(block) != null
            // The store is read back even after a failure, so a failed delete shows the current
            // list with NOT_DELETED.
            read(problem = if (changed) null else failure)
            changed
        }

    private suspend fun read(problem: NoteProblem?) {
        val saved = attempt { store.all() }
        state = if (saved != null) {
            NotesState(saved, problem)
        } else {
            // The list already on show stays; only the problem changes.
            state.copy(problem = problem ?: NoteProblem.UNREADABLE)
        }
    }

    /** [block], with anything the store throws swallowed. Cancellation still propagates. */
    private suspend fun <T> attempt(block: suspend () -> T): T? =
        try {
            block()
        } catch (cancelled: CancellationException) {
            // This catch comes before Exception because CancellationException is itself an
            // Exception and would otherwise be swallowed.
            throw cancelled
        } catch (e: Exception) {
            null
        }
}

/** How many code points one note may hold. */
const val MAX_NOTE_CHARS = 2_000

/**
 * Whether [text] may be saved as one note, trimmed first the way it would be before saving.
 * Counted by code point, so an emoji counts once.
 */
fun String.fitsInANote(): Boolean =
    trim().codePointCount(0, trim().length) <= MAX_NOTE_CHARS
