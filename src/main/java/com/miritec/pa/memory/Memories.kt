/*
 * Keeps an in-memory copy of stored memories in step with a store. Every public operation takes
 * one mutex, performs its store call through attempt, and then calls read, which replaces the
 * state and thereby notifies the listener.
 *
 * Checks, compares and screens short memory texts. Input is trimmed and length-limited, and text
 * is reduced to sets of lowercase words without filler words. Items are kept when any of their
 * words is alike to a query word, and text is flagged when it holds a credential word or a
 * Luhn-valid card number.
 */
package com.miritec.pa.memory

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Longest memory, in code points, that [usableMemory] accepts. */
const val MAX_MEMORY_CHARS = 1000

private val SMALL_WORDS = setOf(
    "a", "an", "the", "my", "me", "i", "is", "are", "was", "of", "to", "in", "on",
    "at", "for", "and", "or", "it", "that", "this", "about", "what", "where",
    "do", "you", "your", "did", "remember",
)

private val SECRET_WORDS = Regex(
    "\\b(password|passcode|passwd|pwd|pin|otp|cvv|cvc|security code|secret code|login code)\\b",
    RegexOption.IGNORE_CASE,
)

private val CARD_NUMBER = Regex("(?:\\d[ -]?){12,18}\\d")

fun usableMemory(text: String): String? {
    val trimmed = text.trim()
    // Counts code points rather than UTF-16 chars, so an emoji counts once; blank or overlong text
    // gives null.
    return trimmed.takeIf { it.isNotEmpty() && it.codePointCount(0, it.length) <= MAX_MEMORY_CHARS }
}

fun meaningfulWords(text: String): Set<String> = text.lowercase()
    .split(Regex("[^\\p{L}\\p{N}]+"))
    .filter { it.isNotEmpty() && it !in SMALL_WORDS }
    .toSet()

/** Two words are alike when equal, or when they share a prefix of at least 4 chars covering 60% of the shorter. */
private fun alike(a: String, b: String): Boolean {
    if (a == b) return true
    val shared = a.commonPrefixWith(b).length
    // Integer form of shared >= 0.6 × shorter length: "garden" and "gardening" share 6 of 6, so 60
    // >= 36 and they are alike.
    return shared >= 4 && shared * 10 >= minOf(a.length, b.length) * 6
}

fun <T> matchingBy(items: List<T>, query: String, text: (T) -> String): List<T> {
    // A query made only of filler words matches nothing rather than everything.
    val wanted = meaningfulWords(query).takeIf { it.isNotEmpty() } ?: return emptyList()
    return items.filter { item ->
        val words = meaningfulWords(text(item))
        wanted.any { word -> words.any { alike(it, word) } }
    }
}

fun matching(memories: List<Memory>, topic: String): List<Memory> = matchingBy(memories, topic) { it.text }

fun looksSecret(text: String): Boolean =
    SECRET_WORDS.containsMatchIn(text) ||
        CARD_NUMBER.findAll(text).any { passesLuhn(it.value.filter(Char::isDigit)) }

private fun passesLuhn(digits: String): Boolean {
    if (digits.length !in 13..19) return false
    var sum = 0
    digits.reversed().forEachIndexed { index, char ->
        var digit = char - '0'
        // Doubles every second digit from the right; subtracting 9 from a doubled value of 10 to
        // 18 equals adding its two digits, so 7 doubles to 14 and gives 5.
        if (index % 2 == 1) {
            digit *= 2
            if (digit > 9) digit -= 9
        }
        sum += digit
    }
    return sum % 10 == 0
}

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
    return storage.withLock {
      val inserted = attempt { store.insert(saved, clock()) }
      // A failed insert still re-reads the store, so the state shows NOT_SAVED next to the current
      // list.
      read(problem = if (inserted == null) MemoryProblem.NOT_SAVED else null)
      inserted
    }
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
    matching(all, topic)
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
