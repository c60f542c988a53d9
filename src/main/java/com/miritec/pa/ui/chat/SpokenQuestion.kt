/*
 * Turns an Ask about a Suggestion into the sentence the phone speaks, choosing a string by the
 * kind of ask. A contact action with a known contact gets a sentence that names the contact. Every
 * other action to confirm falls back to confirmation.
 */
package com.miritec.pa.ui.chat

import android.content.res.Resources
import com.miritec.pa.R
import com.miritec.pa.actions.Ask
import com.miritec.pa.actions.PhoneAction
import com.miritec.pa.chat.Suggestion
import com.miritec.pa.chat.detailsOf
import com.miritec.pa.contacts.numberEnding

/** What the phone says when it comes back to a suggestion instead of carrying it out. */
internal fun spokenText(ask: Ask, suggestion: Suggestion, resources: Resources): String = when (ask) {
    // These two asks carry no data, so their sentences never change.
    Ask.Several -> resources.getString(R.string.say_several)
    Ask.NeedsContacts -> resources.getString(R.string.say_needs_contacts)
    is Ask.Nobody -> resources.getString(R.string.say_nobody, ask.name)
    is Ask.Confirm -> when (val action = ask.action) {
        // A call, a text or a WhatsApp names the contact and spells out the end of the number.
        is PhoneAction.ToContact -> ask.contact?.let { contact ->
            val ending = numberEnding(contact.number).toList().joinToString(" ")
            // A text or a WhatsApp also reads the message body aloud after the spaced-out number
            // ending.
            when (action) {
                is PhoneAction.Call -> resources.getString(R.string.say_call, contact.name, ending)
                is PhoneAction.TextMessage ->
                    resources.getString(R.string.say_text, contact.name, ending, action.body)
                is PhoneAction.WhatsApp ->
                    resources.getString(R.string.say_whatsapp, contact.name, ending, action.body)
            }
        } ?: confirmation(action, suggestion, resources)
        else -> confirmation(action, suggestion, resources)
    }
}

/** The question about an action there is no contact to attach. */
private fun confirmation(action: PhoneAction, suggestion: Suggestion, resources: Resources): String {
    // Each detail goes through words, so a duration of 0 hours, 5 minutes and 30 seconds reads as
    // only its minutes and seconds parts.
    val details = detailsOf(suggestion).joinToString(", ") { words(it, resources) }
    // Any unlisted action falls to the open-app name, including a call, text or WhatsApp with no
    // contact.
    val name = resources.getString(
        when (action) {
            is PhoneAction.Timer -> R.string.tool_set_timer
            is PhoneAction.Alarm -> R.string.tool_set_alarm
            is PhoneAction.Note -> R.string.tool_create_note
            is PhoneAction.Reminder -> R.string.tool_create_reminder
            is PhoneAction.CalendarEvent -> R.string.tool_create_calendar_event
            is PhoneAction.Directions -> R.string.tool_open_navigation
            else -> R.string.tool_open_app
        },
    )
    // When there are no details, an empty string fills that slot.
    return resources.getString(R.string.say_confirm, name, details)
}
