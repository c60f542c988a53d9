package com.miritec.pa.commands

import java.time.ZonedDateTime

// ─────────────────────────────────────────────────────────────────────────────
// Offline command router: everything in this file is pure Kotlin (regex + the
// time parser), with no Android dependencies.
//
// route() turns a typed line into a LocalCommand, or null when no offline
// command fits the line:
//
//   • a reminder without a time becomes a pending question for the time;
//   • ambiguous times ("remind me to call Mum at 5") become a pending AM/PM
//     clarification;
//   • contact names, message bodies and app names are length-capped.
// ─────────────────────────────────────────────────────────────────────────────

/** Compile a case-insensitive pattern. */
private fun re(pattern: String): Regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE))

/** STT filler at the start of a line: "OK Hayz," / "hayz please" / repeats. */
private val LEAD = re(
    """^[^\p{L}\p{N}]*(?:(?:hey|hi|ok|okay)[\s,]+)?""" +
        """(?:(?:hayz|haze|hays|hayes)\b\.?[\s,]*)?""" +    // assistant name alone or with "OK"
        """(?:(?:please|pls|plz|kindly|just|can you|could you|will you|would you)[\s,]+)*""",
)
/** Trailing politeness noise: "set a timer for 5 minutes please". */
private val TAIL = re("""[\s,]*(?:please|pls|plz|thanks|thank you)?[\s.!?,۔،।؟]*$""")

// ── Whole-line matchers (core must match the ENTIRE remaining line) ─────────
private val TIME = re("""^(?:what(?:'s| is) the time|what time is it(?: now)?|time|the time|tell me the time|current time)$""")
private val DATE = re("""^(?:what(?:'s| is) (?:the date|today'?s date|the day)(?: today)?|what day is (?:it|today)(?: today)?|today'?s date|the date|date)$""")
private val HELP = re("""^(?:help|commands|what can you do|what can i say|what do you do)$""")
private val SHOW_NOTES = re("""^(?:show|open|see|list|view)?\s*(?:me\s+)?(?:all\s+)?(?:my\s+)?notes$""")
private val SHOW_REMINDERS = re("""^(?:(?:show|open|see|list|view)\s+(?:me\s+)?(?:all\s+)?(?:my\s+)?reminders|my reminders|reminders|what are my reminders)$""")
// Opening the Memory screen is a navigation command, so it wins before the
// semantic "remember ..." recall matcher can interpret "my memory" as a query.
private val SHOW_MEMORIES = re("""^(?:(?:show|open|see|list|view)\s+(?:me\s+)?(?:all\s+)?(?:my\s+)?(?:memory|memories)|my memories|memories|what do you remember(?: about me)?|what have you remembered|what do you know about me)$""")
private val RECALL = re("""^(?:what do you remember about|do you remember|what did i (?:ask you to )?remember about)\s+(?<topic>.+?)\??$""")

// ── Notes ────────────────────────────────────────────────────────────────────
private val NOTE = re("""^(?:(?:take|make|add|write|save)\s+(?:a\s+)?note|note(?:\s+down)?|write\s+down|jot\s+down)(?:\s*(?::|,|-)\s*|\s+(?:that|saying)\s+|\s+)(?<text>.+)$""")
private val NOTE_EMPTY = re("""^(?:take|make|add|write)\s+(?:a\s+)?note$""")

// ── Memory saving. Named captures: fact | topic ─────────────────────────────
private val REMEMBER_EN = re("""^(?:remember|rmbr|memori[sz]e|don'?t forget|do not forget|never forget)(?:\s+that\b|\s*:)?\s*(?<fact>.*)$""")
private val REMEMBER_LATER = re("""^(?<fact>.+?)[\s,;.!-]*(?:and\s+|please\s+)?(?:remember|don'?t forget)\s+(?:this|that|it)$""")
private val REMEMBER_HINGLISH = re("")
private val REMEMBER_HINGLISH_END = re("")
private val REMEMBER_URDU = Regex("")
private val REMEMBER_URDU_END = Regex("")
private val REMEMBER_HINDI = Regex("")
private val REMEMBER_HINDI_END = Regex("")
private val REMEMBER_ARABIC = Regex("")

// ── Reminders / alarms / timers (raw captures; real extraction after) ───────
private val REMIND = re("""^(?:remind me|set (?:a |me a )?reminder|add (?:a )?reminder|make (?:a )?reminder|reminder)\b[\s:,]*(?<rest>.*)$""")
private val REMIND_JOIN = re("""^(?:to|about|that|for)\s+(?<text>.+)$""")
private val REMIND_TIME_FIRST = re("""^(?<time>.+?)\s+(?:to|about|that)\s+(?<text>.+)$""")
private val ALARM = re("""^(?:set|make|add|create)?\s*(?:an?\s+)?alarm(?:\s+(?:for|at))?\s*(?<time>.*)$|^wake me(?:\s+up)?\s*(?<time2>.*)$""")
private val TIMER = re("""^(?:(?:set|start|make|add|create)\s+)?(?:an?\s+)?timer(?:\s+for)?\s*(?<span>.*)$|^(?:(?:set|start)\s+)?(?:an?\s+)?(?<span2>\d+[\s-]*(?:hours?|hrs?|minutes?|mins?|seconds?|secs?))\s+timer$""")

// ── Dangerous/broad local commands ──────────────────────────────────────────
private val DELETE_ALL_DATA = re("""^(?:delete|erase|wipe|remove)\s+(?:all\s+(?:my\s+)?data|everything|all my data)$""")

// ── Delete / cancel. Named captures: verb | all (opt) | kind (opt) | words (opt)
private val DELETE = re("""^(?<verb>delete|remove|erase|cancel)\s+(?:the\s+|my\s+|a\s+)?(?:(?<all>all)\s+(?:my\s+|the\s+)?)?(?:(?<kind>notes?|reminders?|memory|memories)\b)?\s*(?:about|saying|called|for|to|that)?\s*(?<words>.*)$""")
private val FORGET = re("""^forget\s+(?:about\s+)?(?:that\s+)?(?<words>.+)$""")

// ── Answers while a question is pending ──────────────────────────────────────
private val NEVER_MIND = re("""^(?:never ?mind|nevermind|cancel|forget it|stop|no)$""")

// ── Device ───────────────────────────────────────────────────────────────────
private val OPEN = re("""^(?:open|launch)\s+(?:the\s+)?(?<app>.+?)(?:\s+app)?$""")
private val CALL = re("""^(?:call|phone|ring|dial)\s+(?<name>[\p{L}][\p{L}\p{M}'. -]*)$""")
private val TEXT = re("""^(?:text|sms|send (?:an? )?(?:text|sms)(?: message)? to)\s+(?<name>[\p{L}][\p{L}\p{M}'. -]*?)\s*(?::|,|\bsaying\b|\bthat\b)\s*(?<body>.+)$""")
// After the contact, ", Hi" and ": I'm late" identify the message body.
private val WHATSAPP = re("""^(?:whatsapp|send (?:a )?whatsapp(?: message)? to|message)\s+(?<name>[\p{L}][\p{L}\p{M}'. -]*?)(?:\s+on whatsapp)?\s*(?::|,|\bsaying\b|\bthat\b)\s*(?<body>.+)$""")

private const val MAX_APP = 60
private const val MAX_NAME = 80
private const val MAX_SMS = 500
private const val MAX_WHATSAPP = 1_000

/** A time-of-day clarification needs to know the user's AM/PM answer. */
private val AM = re("""^(?:am|a\.m\.?|morning|in the morning)$""")
private val PM = re("""^(?:pm|p\.m\.?|evening|in the evening|afternoon|in the afternoon|night|at night|tonight)$""")

private fun group(match: MatchResult, name: String): String? =
    match.groups[name]?.value?.trim()?.takeIf(String::isNotEmpty)

/** Length in Unicode code points rather than UTF-16 units. */
private fun length(text: String): Int = text.codePointCount(0, text.length)

/**
 * Route one typed line to an offline command, or null when none fits.
 *
 * [pending] is the question we last asked, if any — answering it (AM/PM,
 * minutes, "never mind") wins before any fresh-command matching, because a
 * bare "morning" would otherwise look like nothing we can act on.
 */
fun route(typed: String, now: ZonedDateTime, pending: Pending? = null): LocalCommand? {
    val line = typed.trim().replace('’', '\'')
    if (line.isEmpty()) return null
    if (pending != null) answer(line, pending, now)?.let { return it }
    val core = TAIL.replace(LEAD.replace(line, ""), "").trim()
    if (core.isEmpty()) return null
    memoryCommand(core)?.let { return it }
    return everyOther(core, now)
}

/** Save a concrete fact, or ask for it when only the trigger phrase was spoken. */
private fun rememberCommand(fact: String?): LocalCommand? =
    fact?.trim(*charArrayOf()).orEmpty().let {
        if (it.isEmpty()) LocalCommand.Ask(Pending.MemoryText) else LocalCommand.Remember(it)
    }

/** Memory commands are matched before every other command. */
private fun memoryCommand(core: String): LocalCommand? {
    if (SHOW_MEMORIES.matches(core)) return LocalCommand.ShowMemories
    RECALL.matchEntire(core)?.let { m ->
        return group(m, "topic")?.let { LocalCommand.Recall(it) }
    }
    REMEMBER_EN.matchEntire(core)?.let { return rememberCommand(group(it, "fact")) }
    for (pattern in listOf(REMEMBER_LATER, REMEMBER_HINGLISH, REMEMBER_HINGLISH_END, REMEMBER_URDU,
        REMEMBER_URDU_END, REMEMBER_HINDI, REMEMBER_HINDI_END, REMEMBER_ARABIC)) {
        pattern.matchEntire(core)?.let { return rememberCommand(group(it, "fact")) }
    }
    return null
}

private fun everyOther(core: String, now: ZonedDateTime): LocalCommand? {
    if (TIME.matches(core)) return LocalCommand.TellTime
    if (DATE.matches(core)) return LocalCommand.TellDate
    if (HELP.matches(core)) return LocalCommand.Help
    if (SHOW_NOTES.matches(core)) return LocalCommand.ShowNotes
    if (SHOW_REMINDERS.matches(core)) return LocalCommand.ShowReminders
    if (NOTE_EMPTY.matches(core)) return LocalCommand.Ask(Pending.NoteText)
    if (DELETE_ALL_DATA.matches(core)) return LocalCommand.DeleteEverything
    moreCommand(core)?.let { return it }
    REMIND.matchEntire(core)?.let { return reminder(group(it, "rest").orEmpty(), now) }
    TIMER.matchEntire(core)?.let { m ->
        val span = group(m, "span") ?: group(m, "span2") ?: return LocalCommand.Ask(Pending.TimerLength)
        return secondsIn(span)?.takeIf { it in 1L..86_400L }?.let { LocalCommand.Timer(it.toInt()) }
    }
    ALARM.matchEntire(core)?.let { m ->
        val raw = group(m, "time") ?: group(m, "time2") ?: return LocalCommand.Ask(Pending.AlarmTime)
        return alarm(raw)
    }
    NOTE.matchEntire(core)?.let { m -> return group(m, "text")?.let { LocalCommand.Note(it) } }
    DELETE.matchEntire(core)?.let { m ->
        val kind = when (group(m, "kind")?.lowercase()?.take(4)) {
            "remi" -> ItemKind.REMINDER
            "note" -> ItemKind.NOTE
            "memo" -> ItemKind.MEMORY
            else -> null
        }
        val wantsAll = group(m, "all") != null
        val words = group(m, "words").orEmpty()
        val command = when {
            group(m, "verb").equals("cancel", true) && kind != ItemKind.REMINDER -> null
            // "delete all reminders" / "delete all notes" — bulk delete of one kind
            wantsAll && kind != null && words.isEmpty() ->
                LocalCommand.Delete("", kind, true)
            // "delete reminder dentist", "remove note shopping", "cancel
            // reminder gym". A kind-less command (e.g. "remove my daily 7 AM
            // reminder") is valid only when it names its own target.
            words.isNotEmpty() && (kind != null || !wantsAll) ->
                LocalCommand.Delete(words, kind)
            else -> null
        }
        command?.let { return it }
    }
    FORGET.matchEntire(core)?.let { m ->
        return group(m, "words")?.let { LocalCommand.Delete(it, ItemKind.MEMORY) }
    }
    WHATSAPP.matchEntire(core)?.let { m ->
        val name = group(m, "name")?.trim(*charArrayOf()) ?: return@let
        val body = group(m, "body") ?: return@let
        if (length(name) <= MAX_NAME && length(body) <= MAX_WHATSAPP) return LocalCommand.WhatsApp(name, body)
    }
    TEXT.matchEntire(core)?.let { m ->
        val name = group(m, "name")?.trim(*charArrayOf()) ?: return@let
        val body = group(m, "body") ?: return@let
        if (length(name) <= MAX_NAME && length(body) <= MAX_SMS) return LocalCommand.Text(name, body)
    }
    CALL.matchEntire(core)?.let { m ->
        return group(m, "name")?.trim(*charArrayOf())
            ?.takeIf { length(it) <= MAX_NAME && !it.equals("", true) }
            ?.let { LocalCommand.Call(it) }
    }
    OPEN.matchEntire(core)?.let { m ->
        val app = group(m, "app") ?: return null
        return when (app.lowercase()) {
            // Bare collection words must not become speculative app launches.
            "notes", "my notes" -> LocalCommand.ShowNotes
            "reminders", "my reminders" -> LocalCommand.ShowReminders
            "memory", "memories", "my memories" -> LocalCommand.ShowMemories
            else -> app.takeIf { length(it) <= MAX_APP }?.let(LocalCommand::OpenApp)
        }
    }
    return null
}

/** "to call Mum at 5" / "5 PM to call Mum" → a reminder, or a question about it. */
private fun reminder(said: String, now: ZonedDateTime): LocalCommand? {
    if (said.isEmpty()) return null
    val extracted = repeatIn(said) ?: (said to null)
    val text = extracted.first
    val repeat = extracted.second
    if (text.isEmpty()) return null
    // "in 2 mins to make cake" / "5 PM to call Mum" — time first.
    REMIND_TIME_FIRST.matchEntire(text)?.let { m ->
        val time = timeIn(group(m, "time").orEmpty())
        val thing = group(m, "text")
        if (time != null && thing != null) return reminderAt(thing, time, now, repeat = repeat)
    }
    // "to call Mum at 5 PM" — the time trails the task. Tails are
    // tried from the longest down; with no time found, ask for one.
    REMIND_JOIN.matchEntire(text)?.let { m ->
        val task = group(m, "text") ?: return@let
        val words = task.split(*charArrayOf())
        for (k in 1 until words.size) {
            val time = timeIn(words.drop(k).joinToString(" ")) ?: continue
            val thing = words.take(k).joinToString(" ").trimEnd(',', ' ')
            return reminderAt(thing, time, now, repeat = repeat)
        }
        return LocalCommand.Ask(Pending.ReminderTime(task.trim(*charArrayOf()), Day.ANY, repeat))
    }
    return null
}

/** Reminder with a timing phrase in hand; may still need an AM/PM answer. */
private fun reminderAt(text: String, time: TimeWords, now: ZonedDateTime,
                       day: Day = Day.ANY, repeat: RepeatSaid? = null): LocalCommand {
    val repeatPm = repeat?.pm
    val timed = if (time is TimeWords.Ambiguous && repeatPm != null) {
        time.choose(repeatPm)
    } else time
    if (timed is TimeWords.Exact) {
        return if (repeat == null) LocalCommand.Remind(text, nextMoment(withDay(timed, day), now))
        else LocalCommand.Remind(text, firstRepeat(timed, repeat, now), repeat)
    }
    if (timed is TimeWords.After) {
        if (repeat != null) return LocalCommand.Ask(Pending.ReminderTime(text, Day.ANY, repeat))
        return LocalCommand.Remind(text, momentAfter(timed, now))
    }
    if (timed is TimeWords.Ambiguous) {
        val pick = if (timed.day == Day.ANY) timed.copy(day = day) else timed
        return LocalCommand.Ask(Pending.ReminderAmPm(text, pick, repeat))
    }
    val pick = timed as TimeWords.NoTime
    return LocalCommand.Ask(Pending.ReminderTime(text, if (pick.day == Day.ANY) day else pick.day, repeat))
}

private fun withDay(time: TimeWords.Exact, day: Day): TimeWords.Exact =
    if (time.day == Day.ANY) time.copy(day = day) else time

/** Finish the question we asked — null when the line isn't an answer. */
private fun answer(text: String, pending: Pending, now: ZonedDateTime): LocalCommand? {
    // Fillers and politeness around a bare answer are noise, not content.
    val core = TAIL.replace(LEAD.replace(text, ""), "").trim()
    if (NEVER_MIND.matches(core)) return LocalCommand.NeverMind
    val pm = when {
        AM.matches(core) -> false
        PM.matches(core) -> true
        else -> null
    }
    return when (pending) {
        // Either an AM/PM word or a fresh time answers it.
        is Pending.ReminderAmPm -> {
            if (pm != null) {
                reminderAt(pending.text, pending.time.choose(pm), now, repeat = pending.repeat)
            } else timeIn(core)?.takeIf { it !is TimeWords.NoTime }
                ?.let { reminderAt(pending.text, it, now, pending.time.day, pending.repeat) }
        }
        // The day and repeat already heard are kept.
        is Pending.ReminderTime -> timeIn(core)?.let {
            reminderAt(pending.text, it, now, day = pending.day, repeat = pending.repeat)
        }
        is Pending.AlarmAmPm -> {
            if (pm != null) {
                val clock = pending.time.choose(pm)
                LocalCommand.Alarm(clock.hour, clock.minute)
            } else if (timeIn(core) != null) alarm(core) else null
        }
        Pending.AlarmTime -> if (timeIn(core) != null) alarm(core) else null
        Pending.TimerLength ->
            secondsIn(core.removePrefix("for ").trim())?.takeIf { it in 1L..86_400L }
                ?.let { LocalCommand.Timer(it.toInt()) }
        // A reply of only politeness words leaves nothing to keep, so the question is asked again.
        Pending.MemoryText -> rememberCommand(core)
        Pending.NoteText -> if (core.isEmpty()) LocalCommand.Ask(Pending.NoteText) else LocalCommand.Note(core)
    }
}

/** A wake-up time phrase → alarm, ambiguous clocks asked, junk → null. */
private fun alarm(words: String): LocalCommand? = when (val parsed = timeIn(words) ?: timeIn("" + words)) {
    is TimeWords.Exact -> LocalCommand.Alarm(parsed.hour, parsed.minute)
    is TimeWords.Ambiguous -> LocalCommand.Ask(Pending.AlarmAmPm(parsed))
    is TimeWords.NoTime -> LocalCommand.Ask(Pending.AlarmTime)
    is TimeWords.After -> null  // "an alarm in twenty minutes" is not a wake-up time
    null -> null
}
