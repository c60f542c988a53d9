package com.miritec.pa.chat

import android.app.Application
import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.actions.PhoneAction
import com.miritec.pa.brief.BriefFacts
import com.miritec.pa.brief.CityAnswer
import com.miritec.pa.brief.TodayReminder
import com.miritec.pa.brief.WeatherAnswer
import com.miritec.pa.commands.ControlResult
import com.miritec.pa.commands.FoundItem
import com.miritec.pa.commands.ItemKind
import com.miritec.pa.commands.PhoneControl
import com.miritec.pa.commands.PhoneSide
import com.miritec.pa.heard.HeardMessages
import com.miritec.pa.lists.ListItem
import com.miritec.pa.memory.Memory
import com.miritec.pa.memory.matchingBy
import com.miritec.pa.reminders.Repeat
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The brain's window onto the phone: notes, reminders, memories, lists,
 *  settings, weather and actions. Each call delegates to the module that
 *  owns that area. */
internal class ChatViewModelPhone(private val viewModel: ChatViewModel) : PhoneSide {
    /**
     * Hands the action straight to the view model's runner, so the status comes back exactly as
     * the runner reports it.
     */
    override suspend fun run(action: PhoneAction): ActionStatus = viewModel.runner.run(action)

    /**
     * Returns null when the add is refused; otherwise it returns the largest id in the note state,
     * which is also null if that state is null or empty.
     */
    override suspend fun addNote(text: String): Long? {
        if (!viewModel.notes.add(text)) return null
        // The newest note has the highest id.
        return viewModel.notes.state.notes?.maxByOrNull { it.id }?.id
    }

    /**
     * The remindersMade count goes up only when the add returns an id, so a failed add leaves the
     * count unchanged.
     */
    override suspend fun addReminder(text: String, at: Long): Long? =
        viewModel.reminders.add(text, at)?.also { viewModel.remindersMade += 1 }

    override suspend fun addMemory(text: String): Long? =
        viewModel.memories.add(text)

    override suspend fun memoriesAbout(topic: String): List<Memory>? =
        viewModel.memories.about(topic)

    /**
     * Searches notes, then reminders, then memories. A null kind searches all three. When all is
     * true, words are ignored and every item of that kind is returned.
     */
    override suspend fun find(
        words: String,
        kind: ItemKind?,
        all: Boolean,
    ): List<FoundItem>? {
        val found = mutableListOf<FoundItem>()
        fun include(k: ItemKind) = kind == null || kind == k

        if (include(ItemKind.NOTE)) {
            // Refreshes first so the search reads current notes rather than an older state.
            viewModel.notes.refresh()
            // If any kind that is searched has a null state after refresh, the whole search
            // returns null, even when earlier kinds already matched.
            val notes = viewModel.notes.state.notes ?: return null
            val matches = if (all) notes else matchingBy(notes, words) { it.text }
            found += matches.map { FoundItem(ItemKind.NOTE, it.id, it.text) }
        }
        if (include(ItemKind.REMINDER)) {
            viewModel.reminders.refresh()
            // Only upcoming reminders are searched or returned; past ones never appear, even when
            // all is true.
            val reminders = (viewModel.reminders.state.reminders ?: return null).filter { it.upcoming }
            val matches = if (all) reminders else matchingBy(reminders, words) { it.text }
            found += matches.map {
                FoundItem(ItemKind.REMINDER, it.id, it.text, it.at)
            }
        }
        if (include(ItemKind.MEMORY)) {
            viewModel.memories.refresh()
            val memories = viewModel.memories.state.memories ?: return null
            val matches = if (all) memories else matchingBy(memories, words) { it.text }
            found += matches.map { FoundItem(ItemKind.MEMORY, it.id, it.text) }
        }
        // An empty list means the search ran but nothing matched, which differs from the null
        // above.
        return found
    }

    override fun notificationsAllowed(): Boolean =
        com.miritec.pa.reminders.notificationsAllowed(viewModel.getApplication<Application>())

    override fun exactTimingAllowed(): Boolean =
        com.miritec.pa.reminders.exactTimingAllowed(viewModel.getApplication<Application>())

    /**
     * Counts toward remindersMade under the same rule as addReminder.
     */
    override suspend fun addRepeatingReminder(
        text: String,
        at: Long,
        repeat: Repeat,
    ): Long? = viewModel.reminders.add(text, at, repeat)?.also { viewModel.remindersMade += 1 }

    override suspend fun control(control: PhoneControl): ControlResult =
        viewModel.settings.run(control)

    override suspend fun addListItems(list: String, items: List<String>): List<Long>? =
        viewModel.lists.add(list, items)

    override suspend fun listItems(): List<ListItem>? {
        viewModel.lists.refresh()
        return viewModel.lists.state.items
    }

    /**
     * The ids are ticked in order and all stops at the first failure, so later ids are left
     * unticked. An empty list returns true.
     */
    override suspend fun tickListItems(ids: List<Long>): Boolean =
        ids.all { id -> viewModel.lists.setDone(id, true) }

    /**
     * Refreshes reminders, notes and lists before reading them; memories are not used here.
     */
    override suspend fun briefFacts(
        now: ZonedDateTime,
    ): BriefFacts? {
        viewModel.reminders.refresh()
        viewModel.notes.refresh()
        viewModel.lists.refresh()
        val today = now.toLocalDate()
        // Returns null when the reminder state is null. A reminder counts as today's only if it is
        // upcoming and falls on now's date in now's zone.
        val todays = viewModel.reminders.state.reminders
            ?.filter { it.upcoming }
            ?.filter {
                // Epoch milliseconds are read in now's zone, not UTC. For example, a reminder at
                // 23:30 UTC falls on the next day when now is in UTC+1.
                Instant.ofEpochMilli(it.at)
                    .atZone(now.zone).toLocalDate() == today
            }
            ?.map { TodayReminder(it.text, it.at) }
            ?: return null
        // Counts the items not yet done in each list. Two open "shopping" items and one "hardware"
        // item give shopping=2, hardware=1. A null list state returns null.
        val openLists = viewModel.lists.state.items
            ?.filter { !it.done }
            ?.groupingBy { it.list }
            ?.eachCount()
            ?: return null
        // Picks the most recently updated note, not the highest id. This stays null when there are
        // no notes, and the brief is still returned.
        val latestNote = viewModel.notes.state.notes
            ?.maxByOrNull { it.updatedAt }
            ?.text
        return BriefFacts(todays, openLists, latestNote)
    }

    override suspend fun weather(): WeatherAnswer =
        viewModel.weather.today()

    override suspend fun setCity(city: String): CityAnswer =
        viewModel.weather.setCity(city)

    /** Runs off the main thread. */
    override suspend fun takeHeardMessages(): HeardMessages =
        withContext(Dispatchers.IO) {
            // No picked apps means hearing is off, so the store is left unopened.
            if (viewModel.heardApps().isEmpty()) {
                HeardMessages.Off
            } else {
                // Only reached when at least one app is picked; it takes whatever messages the
                // heard store holds, on the IO dispatcher.
                viewModel.takeHeardMessages()
            }
        }
}
