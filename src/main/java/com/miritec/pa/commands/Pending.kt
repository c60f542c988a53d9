package com.miritec.pa.commands

/**
 * A pending turn the voice matcher needs to finish — a command that was missing a piece, which the next
 * utterance should supply. Pure data.
 */
sealed interface Pending {
    /**
     * A reminder recognized without a time-of-day, waiting for one. [text] is the reminder's label, [day]
     * the day it was aimed at, and [repeat] the spoken repetition, if any.
     */
    data class ReminderTime(val text: String, val day: Day, val repeat: RepeatSaid? = null) : Pending

    /**
     * A reminder time stated without am/pm ("remind me to standup at eight"), waiting for one. [time] keeps
     * what the user said ([TimeWords.Ambiguous]) so the next turn can resolve it. [text] is the reminder's
     * label and [repeat] its spoken repetition, if any.
     */
    data class ReminderAmPm(val text: String, val time: TimeWords.Ambiguous, val repeat: RepeatSaid? = null) : Pending

    /** A timer recognized but missing its length ("set a timer") — the next utterance should supply one. */
    data object TimerLength : Pending

    /** An alarm recognized without a clock time ("set an alarm") -- the next utterance supplies one. */
    data object AlarmTime : Pending

    /**
     * An alarm recognized with a clock digit but no am/pm ("set an alarm for 6", "wake me up at 6:30") --
     * the next utterance resolves am or pm against it (same shape as [ReminderAmPm]).
     */
    data class AlarmAmPm(val time: TimeWords.Ambiguous) : Pending

    /** "save this in memory" with nothing to save — the next utterance supplies its text. */
    data object MemoryText : Pending

    /** A note with no text yet -- the next utterance supplies it. */
    data object NoteText : Pending
}
