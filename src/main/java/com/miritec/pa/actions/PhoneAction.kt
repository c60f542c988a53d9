/*
 * Each device action is an immutable data class in one sealed hierarchy, so a `when` over
 * `PhoneAction` can be exhaustive without an else branch. Calls and messages share `ToContact`,
 * which lets code read the target name without checking the concrete type.
 */
package com.miritec.pa.actions

/**
 * A device action, already validated from a suggestion.
 */
sealed interface PhoneAction {
    data class Timer(val seconds: Int, val label: String?) : PhoneAction
    data class Alarm(val hour: Int, val minute: Int, val label: String?) : PhoneAction
    data class Reminder(val text: String, val atMs: Long) : PhoneAction
    data class CalendarEvent(val title: String, val startMs: Long, val endMs: Long, val location: String?) : PhoneAction
    data class Directions(val destination: String) : PhoneAction
    data class OpenApp(val name: String) : PhoneAction
    data class Note(val text: String) : PhoneAction

    /** A call or message to a target given only by [name]. */
    sealed interface ToContact : PhoneAction {
        /**
         * The contact is identified by this name string alone, and every `ToContact` class must
         * supply it.
         */
        val name: String
    }

    data class Call(override val name: String) : ToContact
    data class TextMessage(override val name: String, val body: String) : ToContact
    data class WhatsApp(override val name: String, val body: String) : ToContact
}
