/*
 * Defines the closed set of commands that the on-device parser can produce, each carrying its
 * parsed arguments as typed fields. Commands without arguments are objects. Commands with
 * arguments are data classes, so two commands with equal fields compare equal.
 */
package com.miritec.pa.commands

/**
 * Everything the on-device parser can understand, as one typed value.
 *
 * Sealed, so a `when` over it is exhaustive: adding a command here makes the compiler
 * demand a handler for it.
 */
sealed interface LocalCommand {
    /** Reminders. [repeat] is null for a one-off reminder. */
    data class Remind(val text: String, val moment: Moment, val repeat: RepeatSaid? = null) : LocalCommand

    /** A follow-up question for a [Pending] command. */
    data class Ask(val pending: Pending) : LocalCommand

    /**
     * A free-text note; unlike Remind it carries no time.
     */
    data class Note(val text: String) : LocalCommand
    data object ShowReminders : LocalCommand
    data object ShowNotes : LocalCommand
    /** "Delete everything". */
    data object DeleteEverything : LocalCommand

    /** Remove stored items matching [words], optionally limited to [kind]; [all] asks for every match. */
    data class Delete(val words: String, val kind: ItemKind?, val all: Boolean = false) : LocalCommand

    /** A countdown. The duration is already resolved to seconds. */
    data class Timer(val seconds: Int) : LocalCommand

    /** An alarm at a fixed clock time — "wake me up at 6.45". */
    data class Alarm(val hour: Int, val minute: Int) : LocalCommand
    /**
     * Stores a fact as given; Recall later asks for one by topic.
     */
    data class Remember(val fact: String) : LocalCommand

    /** A stored fact asked back — "where did I park?". */
    data class Recall(val topic: String) : LocalCommand
    data object ShowMemories : LocalCommand

    /**
     * Commands with no arguments leave all detail to whatever handles them.
     */
    data object AskPhoto : LocalCommand
    data object Weather : LocalCommand

    /** The city to use for the weather forecast. */
    data class SetCity(val city: String) : LocalCommand
    data object Brief : LocalCommand
    data object NeverMind : LocalCommand
    data object TellTime : LocalCommand
    data object TellDate : LocalCommand
    /** Read out the current notifications. */
    data object ReadNotifications : LocalCommand
    /** Help — lists what can be said. */
    data object Help : LocalCommand

    /** A named personal list — shopping, work, or anything the user names. */
    data class ListAdd(val list: String, val items: List<String>) : LocalCommand
    /**
     * Each list command names its list by the string the user said. ListAdd can take several items
     * at once, while ListTick takes exactly one.
     */
    data class ListTick(val list: String, val item: String) : LocalCommand
    data class ListClear(val list: String) : LocalCommand
    data class ListRead(val list: String) : LocalCommand
    data object ShowLists : LocalCommand
    /**
     * WhatsApp and Text have the same fields, so only the type chosen by the parser decides which
     * channel is used.
     */
    data class WhatsApp(val name: String, val body: String) : LocalCommand
    data class Text(val name: String, val body: String) : LocalCommand
    data class Call(val name: String) : LocalCommand

    /** A phone control action. */
    data class Control(val control: PhoneControl) : LocalCommand
    /**
     * The app is named as spoken; nothing here matches it to an installed app.
     */
    data class OpenApp(val name: String) : LocalCommand
}
