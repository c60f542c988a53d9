/*
 * Keeps an in-memory copy of stored memories in step with a store. Every public operation takes
 * one mutex, performs its store call through attempt, and then calls read, which replaces the
 * state and thereby notifies the listener.
 */
package com.miritec.pa.memory

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * What the user has asked to remember, held as a state value that is re-read
 * from the store after every change and reported through [onChange].
 *
 * Every operation runs under one lock, so changes and the reads that follow
 * them never interleave. A failure of the store is recorded as a problem on
 * the state instead of being thrown.
 */
class Memories(
  private val store: MemoryStore,
  private val clock: () -> Long,
  private val onChange: (MemoryState) -> Unit = {},
) {
  // Each assignment calls onChange synchronously, while the mutex is still held, so every change
  // or refresh produces exactly one notification.
  var state: MemoryState = MemoryState()
    private set(value) {
      field = value
      onChange(value)
    }

  // This mutex is not reentrant, so read and change must never take it again from inside a locked
  // block.
  private val storage = Mutex()

  /** Re-reads every memory from the store. */
  suspend fun refresh() {
    storage.withLock { read(problem = null) }
  }

  /**
   * Keeps one more thing. Returns its identity, or null when it was not kept.
   * A statement that is not usable is turned away without ever being handed
   * to the store.
   */
  suspend fun add(text: String): Long? {
    // Unusable text returns null before the lock is taken, so neither the store nor the state is
    // touched.
    val saved = usableMemory(text) ?: return null
    val id = storage.withLock {
      val inserted = attempt { store.insert(saved, clock()) }
      // A failed insert still re-reads the store, so the state shows NOT_SAVED next to the current
      // list.
      read(problem = if (inserted == null) MemoryProblem.NOT_SAVED else null)
      inserted
    }
    return id
  }

  /** Updates the detail of one memory, by identity, never by position. */
  suspend fun edit(id: Long, text: String): Boolean {
    val saved = usableMemory(text) ?: return false
    return change(MemoryProblem.NOT_SAVED) { store.update(id, saved, clock()) }
  }

  /** Removes one memory. */
  suspend fun delete(id: Long): Boolean =
    change(MemoryProblem.NOT_DELETED) { store.delete(id) }

  /** Removes every memory. */
  suspend fun deleteAll(): Boolean =
    change(MemoryProblem.NOT_DELETED) { store.deleteAll() }

  /**
   * Answers "what do you know about food?" by asking the store rather than
   * by searching the held list. Read-only: asking does not change the state.
   * Null when it could not be answered, which is different from there being
   * nothing on a topic.
   */
  suspend fun about(topic: String): List<Memory>? = storage.withLock {
    val all = attempt { store.all() } ?: return@withLock null
    all.matching(topic)
  }

  /** Runs one change and re-reads, so the state is updated once. */
  private suspend fun change(failure: MemoryProblem, operation: suspend () -> Unit): Boolean =
    storage.withLock {
      // For a Unit operation, attempt yields Unit on success and null on an exception, so a
      // non-null result means the change succeeded.
      val done = attempt { operation() } != null
      read(problem = if (done) null else failure)
      done
    }

  private suspend fun read(problem: MemoryProblem?) {
    val all = attempt { store.all() }
    state = if (all != null) {
      MemoryState(all, problem)
    } else {
      // A failed read keeps the memories already held and only records the problem.
      state.copy(problem = problem ?: MemoryProblem.UNREADABLE)
    }
  }

  private suspend fun <T> attempt(operation: suspend () -> T): T? =
    try {
      operation()
    } catch (cancellation: CancellationException) {
      // Cancellation is rethrown so the coroutine still stops, while any other exception becomes
      // null.
      throw cancellation
    } catch (failure: Exception) {
      null
    }
}
