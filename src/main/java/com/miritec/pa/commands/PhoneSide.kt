/*
 * Declares what the command code needs from the phone. Two plain permission checks sit beside
 * suspending calls that run actions, store notes, reminders and memories, look up items, lists,
 * weather and brief facts, change phone controls and collect heard messages. Members without a
 * body must be implemented, and the rest fall back to a fixed default.
 */
package com.miritec.pa.commands

import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.actions.PhoneAction
import com.miritec.pa.brief.BriefFacts
import com.miritec.pa.brief.CityAnswer
import com.miritec.pa.brief.WeatherAnswer
import com.miritec.pa.heard.HeardMessages
import com.miritec.pa.lists.ListItem
import com.miritec.pa.memory.Memory
import com.miritec.pa.reminders.Repeat
import java.time.ZonedDateTime

// What the commands ask of the phone. Members with a body are optional and answer with a
// "not available" result when the phone does not override them.
interface PhoneSide {

    fun notificationsAllowed(): Boolean

    fun exactTimingAllowed(): Boolean

    /**
     * The outcome comes back as an ActionStatus value rather than being thrown.
     */
    suspend fun run(action: PhoneAction): ActionStatus

    suspend fun addNote(text: String): Long?

    suspend fun weather(): WeatherAnswer = WeatherAnswer.NoCity

    suspend fun setCity(city: String): CityAnswer = CityAnswer.Unreachable

    suspend fun find(words: String, kind: ItemKind?, all: Boolean): List<FoundItem>?

    suspend fun addReminder(text: String, at: Long): Long?

    /**
     * The default is null, not an empty list, so a caller can tell a phone without lists from one
     * whose lists are empty.
     */
    suspend fun listItems(): List<ListItem>? = null

    suspend fun addListItems(list: String, items: List<String>): List<Long>? = null

    suspend fun tickListItems(ids: List<Long>): Boolean = false

    /**
     * The default is a null id, the same as a failed addReminder.
     */
    suspend fun addRepeatingReminder(text: String, at: Long, repeat: Repeat): Long? = null

    suspend fun memoriesAbout(topic: String): List<Memory>?

    suspend fun addMemory(text: String): Long?

    suspend fun control(control: PhoneControl): ControlResult = ControlResult.Failed

    suspend fun briefFacts(now: ZonedDateTime): BriefFacts? = null

    suspend fun takeHeardMessages(): HeardMessages = HeardMessages.Off
}
