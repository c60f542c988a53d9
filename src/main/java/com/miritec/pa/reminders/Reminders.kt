/*
 * Keeps saved reminders and their alarms in step, and publishes each new list through onChange.
 * Every public call takes one mutex, makes its store and alarm calls through attempt, and most
 * then reread the store with read, so state follows the last call. A store failure comes back as
 * null, and read turns that into a problem on state instead of an exception. Reminders that fall
 * due go through moveOn, which either moves a repeating one to its next time or marks it shown.
 * usableReminder vets reminder text before it is kept, by trimming it and checking its length.
 */
package com.miritec.pa.reminders

import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The longest reminder the phone keeps. */
const val MAX_REMINDER_CHARS = 200

/**
 * Vet the text of a reminder line. Trims, refuses blanks, and caps the length;
 * a refused line never becomes a reminder.
 */
fun usableReminder(text: String): String? {
    val trimmed = text.trim()
    // Counts code points, so an emoji made of two chars counts once toward the 200.
    if (trimmed.isEmpty() || trimmed.codePointCount(0, trimmed.length) > MAX_REMINDER_CHARS) return null
    return trimmed
}

/**
 * Keeps the reminder list: the rows live in [ReminderStore], the alarms in [ReminderAlarms].
 *
 * One copy of [state] in memory, and a [Mutex] around every call to the store, so calls run one
 * after another. A failed store call is reported as the problem in the resulting state.
 *
 * An alarm is only scheduled for a reminder the store has saved.
 */
class Reminders internal constructor(
    private val store: ReminderStore,
    private val alarms: ReminderAlarms,
    private val clock: () -> Long,
    private val onChange: (RemindersState) -> Unit = {},
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
) {
    // Every assignment calls onChange, even when only the problem changes. It happens inside the
    // mutex, because read is only called with the lock held.
    var state: RemindersState = RemindersState()
        private set(value) {
            field = value
            onChange(value)
        }

    // The Kotlin Mutex is not reentrant, so moveOn and read never lock it themselves. They rely on
    // the caller already holding it.
    private val storage = Mutex()

    /** Reads the reminders into [state]. */
    suspend fun refresh() = storage.withLock { read(problem = null) }

    /**
     * Saves a reminder and schedules its alarm. Text that is not usable, or a time that is not in
     * the future, is not saved. Returns the new id, or null when nothing was saved.
     */
    suspend fun add(
        text: String,
        at: Long,
        repeat: Repeat = Repeat.NONE,
    ): Long? {
        // Invalid input returns before the lock is taken, so no store call and no state change
        // happens. A time equal to clock() counts as not in the future.
        val words = usableReminder(text) ?: return null
        if (at <= clock()) return null
        return storage.withLock {
            val id = attempt { store.insert(words, at, clock(), repeat) }
            // A failed schedule is swallowed: the row stays saved and no problem is reported.
            if (id != null) attempt { alarms.schedule(id, at) }
            read(if (id == null) ReminderProblem.NOT_SAVED else null)
            id
        }
    }

    /** Deletes one reminder, cancelling its alarm first. True when the store deleted it. */
    suspend fun delete(id: Long): Boolean =
        storage.withLock {
            // A failed cancel does not stop the delete.
            attempt { alarms.cancel(id) }
            // This counts as deleted whenever the store call returned a non-null value without
            // throwing.
            val deleted = attempt { store.delete(id) } != null
            read(if (deleted) null else ReminderProblem.NOT_DELETED)
            deleted
        }

    /** Deletes every reminder, cancelling the alarms of the upcoming ones first. True when the
        store deleted them. */
    suspend fun deleteAll(): Boolean =
        storage.withLock {
            // If all() fails, no alarm is cancelled, but deleteAll still runs.
            attempt { store.all() }?.filter { it.upcoming }?.forEach { attempt { alarms.cancel(it.id) } }
            val deleted = attempt { store.deleteAll() } != null
            read(if (deleted) null else ReminderProblem.NOT_DELETED)
            deleted
        }

    /** The alarm for [id] has gone off. Finds the reminder and, if it is still upcoming, moves it
        on to its next repeat or marks it shown. Returns the reminder, or null when there is no
        upcoming reminder with that id. */
    suspend fun due(id: Long): Reminder? =
        storage.withLock {
            // A failed lookup and a missing row both return null without rereading, so state is
            // left unchanged.
            val reminder = attempt { store.find(id) } ?: return@withLock null
            if (!reminder.upcoming) return@withLock null
            moveOn(reminder, clock())
            read(null)
            reminder
        }

    /** Schedules the alarms of the upcoming reminders still in the future and moves on those
        already due. Returns the reminders that were due. */
    suspend fun restore(): List<Reminder> =
        storage.withLock {
            // One reading of now serves both the split and moveOn, so each reminder is judged
            // against the same instant. For example, a reminder at exactly now is due.
            val now = clock()
            val upcoming = attempt { store.all() }?.filter { it.upcoming } ?: emptyList()
            val (due, waiting) = upcoming.partition { it.at <= now }
            waiting.forEach { attempt { alarms.schedule(it.id, it.at) } }
            due.forEach { moveOn(it, now) }
            read(null)
            due
        }

    /** Moves a repeating reminder to its next time and schedules its alarm, or marks a reminder
        that does not repeat again as shown at [now]. */
    private suspend fun moveOn(
        reminder: Reminder,
        now: Long,
    ) {
        // A null next means there is no later occurrence. The zone is read fresh on each call.
        val next = nextRepeat(reminder.at, reminder.repeat, now, zone())
        if (next == null) {
            attempt { store.markShown(reminder.id, now) }
        } else {
            attempt { store.moveTo(reminder.id, next) }
            attempt { alarms.schedule(reminder.id, next) }
        }
    }

    /**
     * Reads the store into [state] with [problem]. When the store cannot be read, the list stays
     * as it was and the problem is [problem], or [ReminderProblem.UNREADABLE] when there is none.
     */
    private suspend fun read(problem: ReminderProblem?) {
        val found = attempt { store.all() }
        state =
            if (found != null) {
                RemindersState(found, problem)
            } else {
                // The previous list is kept, and a problem passed in by the caller wins over
                // UNREADABLE. If an add's insert fails and the reread also fails, state shows
                // NOT_SAVED.
                state.copy(problem = problem ?: ReminderProblem.UNREADABLE)
            }
    }

    /** Run [call] against the store, answering null when the store throws — the caller decides
        what its nothing means. Cancellation is the caller leaving; it is not a failure to name. */
    private suspend fun <T> attempt(call: suspend () -> T?): T? =
        try {
            call()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it keeps propagating and withLock still releases the
            // mutex.
            throw e
        } catch (_: Exception) {
            // Only Exception subclasses become null; an Error still propagates.
            null
        }
}
