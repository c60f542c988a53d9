/*
 * Turns each parsed LocalCommand into a LocalReply without the AI. handle dispatches on the
 * command type and answers fixed questions from text alone. For actions it calls PhoneSide and
 * maps the returned status, id or list to wording. A reply may also carry a screen to open, a
 * question still awaiting an answer, an Undo for the item just created, a Suggestion that still
 * needs the user's yes, or a toDelete list that a later step acts on and reports through
 * undoneText and deletedText. Time words come only from the passed-in now and its zone, so the
 * same command and clock always give the same text.
 */
package com.miritec.pa.commands

import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.actions.PhoneAction
import com.miritec.pa.brief.briefText
import com.miritec.pa.brief.cityText
import com.miritec.pa.brief.weatherText
import com.miritec.pa.chat.Suggestion
import com.miritec.pa.memory.looksSecret
import com.miritec.pa.memory.usableMemory
import com.miritec.pa.notes.fitsInANote
import com.miritec.pa.reminders.repeatWords
import com.miritec.pa.reminders.usableReminder

import java.time.Instant
import java.time.LocalTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

// Commands the assistant answers on the phone itself, without the AI. The
// current time and the phone are passed in, so every reply can be checked
// against a simulated phone.

private const val MAX_LISTED = 5

/**
 * 12-hour clock without a leading zero: 18:05 becomes "6:05 PM". Locale.ENGLISH keeps the AM/PM,
 * day and month words fixed whatever the device language.
 */
private val CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
private val LONG_DATE = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH)
/**
 * Used by dayWords for any date that is neither today nor tomorrow.
 */
private val SHORT_DATE = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)

/** "6:00 PM today" / "9:30 AM tomorrow" / "7:00 AM on Thu 12 Jun". */
fun whenWords(at: ZonedDateTime, now: ZonedDateTime): String =
    "${at.format(CLOCK)} ${dayWords(at, now)}"

/** "today" / "tomorrow" / "on Thu 12 Jun". */
fun dayWords(at: ZonedDateTime, now: ZonedDateTime): String {
    // Only calendar dates are compared, not hours. At 23:50 on Wednesday, a time of 00:10 Thursday
    // is "tomorrow". Past dates and dates two or more days ahead both fall through to "on Thu 12
    // Jun" form. Callers pass at already in now's zone.
    val date = at.toLocalDate()
    if (date == now.toLocalDate()) return "today"
    if (date == now.toLocalDate().plusDays(1)) return "tomorrow"
    return "on ${at.format(SHORT_DATE)}"
}

/**
 * Splits the seconds into hours, minutes and seconds, drops the zero parts and adds a plural "s"
 * unless the number is 1. For example, 3725 gives "1 hour 2 minutes 5 seconds", 600 gives "10
 * minutes", and 0 gives an empty string.
 */
private fun durationWords(seconds: Int): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return listOf(h to "hour", m to "minute", s to "second")
        .filter { it.first > 0 }
        .joinToString(" ") { (n, unit) -> "$n $unit${if (n == 1) "" else "s"}" }
}

private const val HELP =
    "Things I can do on this phone, even offline:\n" +
        "• “What time is it” or “what’s the date”\n" +
        "• “Open YouTube”\n" +
        "• “Set an alarm for 6:30 am” or “set a timer for 10 minutes”\n" +
        "• “Note buy milk” or “show my notes”\n" +
        "• “Remind me to call Mum at 6 pm tomorrow” or “show my reminders”\n" +
        "• “Remind me every Monday at 9 am to pay rent”\n" +
        "• “Remember I parked on level 3” or “what do you remember about parking”\n" +
        "• “Delete the note about milk” or “forget parking”\n" +
        "• “Call Ali”, “text Ali saying I’m late”, “WhatsApp Sara saying hi”\n" +
        "Anything else goes to the AI when it’s on."

/**
 * [now] is used for words like "tomorrow", and [phone] carries out the
 * actions on the device.
 */
suspend fun handle(command: LocalCommand, now: ZonedDateTime, phone: PhoneSide): LocalReply =
    when (command) {
        is LocalCommand.TellTime ->
            LocalReply("It’s ${now.format(CLOCK)}.")

        is LocalCommand.TellDate ->
            LocalReply("It’s ${now.format(LONG_DATE)}.")

        is LocalCommand.Help -> LocalReply(HELP)

        // NeverMind and DeleteEverything are matched by equality rather than by type, unlike the
        // other branches.
        LocalCommand.NeverMind ->
            LocalReply("Okay, dropped it.")

        // Deletes nothing. It only points to the settings screen, where the user must tap to
        // delete.
        LocalCommand.DeleteEverything ->
            LocalReply(
                "Delete all data is in Profile, under Your data. It always needs a tap there.",
                open = LocalScreen.SETTINGS,
            )

        is LocalCommand.ShowNotes ->
            LocalReply("Here are your notes.", open = LocalScreen.NOTES)

        is LocalCommand.ShowReminders ->
            LocalReply("Here are your reminders.", open = LocalScreen.REMINDERS)

        is LocalCommand.ShowMemories ->
            LocalReply(
                "Here’s what you asked me to remember. It stays on this phone.",
                open = LocalScreen.MEMORY,
            )

        is LocalCommand.Ask -> LocalReply(question(command.pending), pending = command.pending)

        is LocalCommand.OpenApp -> when (phone.run(PhoneAction.OpenApp(command.name))) {
            // Any status other than the three named here is reported as a failure to open.
            ActionStatus.DONE -> LocalReply("Opening ${command.name}.")
            ActionStatus.NOT_FOUND -> LocalReply("No app called ${command.name} was found.")
            ActionStatus.SEVERAL ->
                LocalReply("More than one app matches ${command.name}. Try its full name.")
            else -> LocalReply("That didn’t work. ${command.name} didn’t open.")
        }

        is LocalCommand.Alarm -> {
            // The hour and minute are formatted only for the reply text: 18 and 30 give "6:30 PM".
            // LocalTime.of throws if the hour is outside 0–23 or the minute is outside 0–59.
            val time = LocalTime.of(command.hour, command.minute).format(CLOCK)
            LocalReply(handedText(phone.run(PhoneAction.Alarm(command.hour, command.minute, null)), "Alarm for $time"))
        }

        is LocalCommand.Timer -> {
            val length = durationWords(command.seconds)
            LocalReply(handedText(phone.run(PhoneAction.Timer(command.seconds, null)), "Timer for $length"))
        }

        is LocalCommand.Note -> note(command.text, phone)

        is LocalCommand.Remind -> remind(command, now, phone)

        is LocalCommand.Remember -> remember(command.fact, phone)

        is LocalCommand.Recall -> recall(command.topic, phone)

        is LocalCommand.Delete -> deletion(command, phone, now)

        is LocalCommand.Call ->
            LocalReply(
                "Check who it’s for, then say or tap yes.",
                Suggestion("call_contact", mapOf("name" to command.name)),
            )

        is LocalCommand.Text ->
            LocalReply(
                "Check the message, then say or tap yes.",
                Suggestion("send_sms", mapOf("name" to command.name, "body" to command.body)),
            )

        is LocalCommand.WhatsApp ->
            LocalReply(
                "Check the message. WhatsApp opens with it ready, and you tap Send there.",
                Suggestion(
                    "whatsapp_message",
                    mapOf("name" to command.name, "body" to command.body),
                ),
            )

        is LocalCommand.Control -> {
            // The phone's answer is worded together with the original control, so controlText sees
            // both what was asked and what happened.
            val answer = phone.control(command.control)
            LocalReply(controlText(command.control, answer))
        }

        is LocalCommand.ListAdd -> listAdd(command, phone)

        is LocalCommand.ListRead -> listRead(command.list, phone)

        is LocalCommand.ListTick -> listTick(command, phone)

        is LocalCommand.ListClear -> listClear(command.list, phone)

        is LocalCommand.ShowLists ->
            LocalReply("Here are your lists. They stay on this phone.", open = LocalScreen.LISTS)

        is LocalCommand.Brief -> {
            // Reads the day's facts and then the weather, and briefText merges both with now into
            // one spoken summary.
            val facts = phone.briefFacts(now)
            val weather = phone.weather()
            LocalReply(briefText(now, facts, weather))
        }

        is LocalCommand.Weather -> LocalReply(weatherText(phone.weather()))

        is LocalCommand.SetCity -> {
            val outcome = phone.setCity(command.city)
            LocalReply(cityText(outcome, command.city))
        }

        is LocalCommand.AskPhoto ->
            LocalReply(
                "Take or pick a photo, then ask about it. The photo and your question go " +
                    "to Google, like chat, and the photo isn’t kept.",
                open = LocalScreen.PHOTO,
            )

        is LocalCommand.ReadNotifications -> heardText(phone.takeHeardMessages())
    }

/**
 * Shared by Alarm and Timer. DONE means the request was handed to a clock app, so the reply asks
 * the user to check it, for example "Alarm for 6:30 PM. Check the clock app that opened."
 */
private fun handedText(status: ActionStatus, what: String): String =
    when (status) {
        ActionStatus.DONE -> "$what. Check the clock app that opened."
        ActionStatus.NO_APP -> "No clock app on this phone could take it."
        else -> "That didn’t work. The clock app didn’t answer."
    }

/**
 * The follow-up question for each missing detail. The Ask reply also sets pending, so the next
 * answer fills that slot. The am/pm cases repeat the hour, so hour 7 gives "Is that 7 am or 7 pm?"
 */
private fun question(pending: Pending): String =
    when (pending) {
        is Pending.ReminderTime -> "What time should I remind you?"
        is Pending.ReminderAmPm -> "Is that ${pending.time.hour} am or ${pending.time.hour} pm?"
        is Pending.AlarmTime -> "What time should the alarm go off?"
        is Pending.AlarmAmPm -> "Is that ${pending.time.hour} am or ${pending.time.hour} pm?"
        is Pending.TimerLength -> "For how long?"
        is Pending.MemoryText -> "What should I remember? It stays on this phone."
        is Pending.NoteText -> "What should the note say?"
    }

/**
 * Checks the length before anything is stored. A null id means the save failed. A non-null id goes
 * into the Undo, so the note can be removed again.
 */
private suspend fun note(text: String, phone: PhoneSide): LocalReply {
    if (!text.fitsInANote()) {
        return LocalReply("That’s too long for one note (2000 characters at most).")
    }
    val id = phone.addNote(text)
    return if (id != null) {
        LocalReply("Saved in your notes.", undo = Undo(ItemKind.NOTE, id))
    } else {
        LocalReply("That note couldn’t be saved. Try again.")
    }
}

private suspend fun remind(
    command: LocalCommand.Remind,
    now: ZonedDateTime,
    phone: PhoneSide,
): LocalReply {
    // A null result from usableReminder is always reported as too long.
    val text = usableReminder(command.text)
    if (text == null) {
        return LocalReply("That’s too long for a reminder (200 characters at most).")
    }
    val at = command.moment.at
    // The reminder fires at the epoch-millisecond value of the chosen moment. The presence of a
    // repeat decides whether a one-off or a repeating reminder is stored.
    val triggerAt = at.toInstant().toEpochMilli()
    val repeat = command.repeat?.repeat
    val id = if (repeat == null) {
        phone.addReminder(text, triggerAt)
    } else {
        phone.addRepeatingReminder(text, triggerAt, repeat)
    }
    if (id == null) return LocalReply("That reminder couldn’t be set. Try again.")

    // Warn when the reminder may not alert, or may not alert on time.
    val warnings = buildList {
        if (!phone.notificationsAllowed()) {
            add("Notifications are off for Hayz, so you won’t be alerted. Allow them on the Reminders screen.")
        }
        if (!phone.exactTimingAllowed()) {
            add("It may come a few minutes late. Exact timing can be allowed on the Reminders screen.")
        }
    }
    // A one-off reminder at 18:00 on the same date reads "Reminder set for 6:00 PM today: call
    // Mum." A repeating reminder adds the repeatWords phrase, the time, and the day it starts.
    val main = if (repeat == null) {
        "Reminder set for ${whenWords(at, now)}: $text."
    } else {
        "Reminder set ${repeatWords(repeat, triggerAt, now.zone)} at ${at.format(CLOCK)}, " +
            "starting ${dayWords(at, now)}: $text."
    }
    // The main sentence always comes first, followed by any warnings, all joined by spaces.
    return LocalReply(
        (listOf(main) + warnings).joinToString(" "),
        undo = Undo(ItemKind.REMINDER, id),
    )
}

private suspend fun remember(fact: String, phone: PhoneSide): LocalReply {
    // usableMemory returns null for unusable text. The raw fact is tested for blankness only to
    // choose which of the two messages to give.
    val text = usableMemory(fact)
    if (text == null) {
        return LocalReply(
            if (fact.isBlank()) "Nothing to remember." else
                "That’s too long to remember (1000 characters at most).",
        )
    }
    // Runs on the cleaned text before any storage, so text that looks secret never reaches
    // addMemory from here.
    if (looksSecret(text)) {
        return LocalReply(
            "That looks like a password or card number, so I didn’t save it. " +
                "If you’re sure, add it on the Memory screen.",
        )
    }
    val id = phone.addMemory(text)
    return if (id != null) {
        LocalReply(
            "Saved to memory: $text\nIt stays on this phone and is never sent to the AI.",
            undo = Undo(ItemKind.MEMORY, id),
        )
    } else {
        LocalReply("That couldn’t be saved. Try again.")
    }
}

private suspend fun recall(topic: String, phone: PhoneSide): LocalReply {
    // null means the memories could not be read, which is kept apart from an empty result meaning
    // nothing matched.
    val found = phone.memoriesAbout(topic)
    if (found == null) return LocalReply("Your memories couldn’t be read.")
    if (found.isEmpty()) return LocalReply("Nothing saved about $topic.", open = null)
    // Shows at most MAX_LISTED bullets. With 8 matches the reply lists 5 and ends "And 3 more on
    // the Memory screen."
    val listed = found.take(MAX_LISTED).joinToString("\n") { "• ${it.text}" }
    val more = if (found.size > MAX_LISTED) {
        "\nAnd ${found.size - MAX_LISTED} more on the Memory screen."
    } else {
        ""
    }
    return LocalReply("You asked me to remember:\n$listed$more")
}

/**
 * The label that starts each line of the deletion list.
 */
private fun kindWord(kind: ItemKind): String =
    when (kind) {
        ItemKind.NOTE -> "Note"
        ItemKind.REMINDER -> "Reminder"
        ItemKind.MEMORY -> "Memory"
        ItemKind.LIST_ITEM -> "Item"
    }

private fun itemLine(item: FoundItem, now: ZonedDateTime): String {
    // at is in epoch milliseconds and is shown in now's zone. Items without a time get no bracket.
    val when_ = item.at?.let {
        " (${whenWords(Instant.ofEpochMilli(it).atZone(now.zone), now)})"
    } ?: ""
    // Only the first line is shown. A line over 80 characters is cut to 79 plus "…", so a
    // 100-character line shows as 80 characters.
    val text = item.text.lineSequence().first().let { if (it.length > 80) it.take(79) + "…" else it }
    return "• ${kindWord(item.kind)}: $text$when_"
}

private suspend fun deletion(
    command: LocalCommand.Delete,
    phone: PhoneSide,
    now: ZonedDateTime,
): LocalReply {
    // kind null searches every kind, and all asks for every item of the kind rather than matches
    // on the words.
    val found = phone.find(command.words, command.kind, command.all)
    if (found == null) return LocalReply("Your saved items couldn’t be read.")
    if (found.isEmpty()) {
        val what = when (command.kind) {
            ItemKind.NOTE -> "notes"
            ItemKind.REMINDER -> "upcoming reminders"
            ItemKind.MEMORY -> "memories"
            ItemKind.LIST_ITEM -> "list items"
            null -> "notes, reminders or memories"
        }
        return LocalReply(
            if (command.all) "There are no $what." else "No $what match “${command.words}”.",
        )
    }
    val listed = found.take(MAX_LISTED).joinToString("\n") { itemLine(it, now) }
    val more = if (found.size > MAX_LISTED) "\nAnd ${found.size - MAX_LISTED} more." else ""
    // Nothing is deleted here. toDelete carries the full found list, including items beyond
    // the five shown, for the confirm step.
    val question = if (found.size == 1) {
        "Delete this? It can’t be undone."
    } else {
        "Delete these ${found.size}? It can’t be undone."
    }
    return LocalReply("$question\n$listed$more", toDelete = found)
}

/** What "undo" says, whether or not the item could actually be given back. */
fun undoneText(kind: ItemKind, done: Boolean, untick: Boolean = false): String =
    if (!done) {
        "That couldn’t be undone. You can change it on its screen."
    } else {
        // untick matters only for list items. It separates undoing a tick, which puts the item
        // back, from undoing an add.
        when (kind) {
            ItemKind.NOTE -> "Undone. The note is gone."
            ItemKind.REMINDER -> "Undone. The reminder is cancelled."
            ItemKind.MEMORY -> "Undone. That memory is gone."
            ItemKind.LIST_ITEM ->
                if (untick) "Undone. It’s back on the list." else "Undone. Taken off the list."
        }
    }

/**
 * Any failure takes precedence over the success count. For example, count 3 with failed 1 reports
 * only the single failure, and both counts at 0 means the user kept everything.
 */
fun deletedText(count: Int, failed: Int): String =
    when {
        count == 0 && failed == 0 -> "Kept. Nothing was deleted."
        failed > 0 -> "$failed couldn’t be deleted. Try again on its screen."
        count == 1 -> "Deleted."
        else -> "Deleted all $count."
    }
