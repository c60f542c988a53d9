/*
 * Renders one chat suggestion as a card: a title naming the tool, one line per detail, then
 * controls picked by the card's state. In the ask state, contact tools first go through a lookup.
 * That step starts a search, then asks for permission, offers a retry, confirms a single match or
 * lists one button per match. Other tools get a yes and a no button. Every button calls back into
 * CardActions, so the card keeps no state of its own and redraws from what it is given.
 */
package com.miritec.pa.ui.chat

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDirection

import com.miritec.pa.R
import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.actions.CardState
import com.miritec.pa.actions.cardState
import com.miritec.pa.chat.Suggestion
import com.miritec.pa.chat.detailsOf
import com.miritec.pa.contacts.Contact
import com.miritec.pa.contacts.Lookup
import com.miritec.pa.contacts.numberEnding
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.theme.BrandTheme

/** The tools that need a contact. */
private val CONTACT_TOOLS = setOf("call_contact", "send_sms", "whatsapp_message")

/**
 * One proposed action and the buttons that carry it out.
 */
@Composable
fun SuggestionCard(
    suggestion: Suggestion,
    live: Boolean,
    actions: CardActions,
) {
    GlassCard {
        // The tool's display name is resolved first, then put into the title template, so the
        // title never shows the raw tool identifier.
        Text(
            text = stringResource(
                R.string.suggestion_title,
                stringResource(toolName(suggestion.tool)),
            ),
            style = MaterialTheme.typography.titleMedium,
        )

        // Each detail becomes its own full-width line that takes its direction from its content.
        for (detail in detailsOf(suggestion)) {
            Line(words(detail))
        }

        // The current time is read only while composing, so a suggestion that expires while shown
        // changes to Expired only at the next recomposition.
        when (val state = cardState(suggestion, live, System.currentTimeMillis())) {
            // Busy comes before the contact flow, so while a request runs the contact step leaves
            // the screen and its lookup effect is cancelled.
            CardState.Ask -> if (actions.busy) {
                Note(R.string.suggestion_working, announce = true)
            } else if (suggestion.tool in CONTACT_TOOLS) {
                ForSomeone(actions)
            } else {
                YesOrNo(R.string.suggestion_do, actions)
            }
            CardState.Expired -> Note(R.string.suggestion_expired)
            CardState.NotBuilt -> Note(R.string.suggestion_later)
            // NotBuilt and Unusable only show a note and offer no buttons, so nothing can be run
            // from them.
            CardState.Unusable -> Note(R.string.suggestion_unusable)
            is CardState.Answered ->
                Note(resultWords(state.status, suggestion.tool), announce = true)
        }
    }
}

/**
 * Starts a contact lookup when none has been made yet, then lets the person pick who is meant.
 */
@Composable
private fun ForSomeone(actions: CardActions) {
    // Keyed on whether a lookup exists, the effect runs again when lookup goes between null and
    // set. The guard then calls find only on the null side. For example, first display (null)
    // calls find; once a result arrives the effect reruns but does nothing.
    LaunchedEffect(actions.lookup == null) {
        if (actions.lookup == null) actions.find()
    }

    when (val lookup = actions.lookup) {
        null -> Note(R.string.contact_looking)

        // Without permission the person can grant it or refuse; no search is retried from here.
        Lookup.NoPermission -> {
            Note(R.string.contact_needed)
            GradientButton(stringResource(R.string.contact_allow), actions.allowContacts)
            Refuse(actions)
        }

        is Lookup.Found -> when (lookup.contacts.size) {
            // An empty result announces itself and offers another find, which keeps the current
            // lookup until find replaces it.
            0 -> {
                Note(R.string.contact_nobody, announce = true)
                GlassButton(
                    stringResource(R.string.contact_look_again),
                    actions.find,
                    modifier = Modifier.fillMaxWidth(),
                )
                Refuse(actions)
            }

            // With exactly one match there is nothing to choose, so the match is shown above the
            // normal yes and no.
            1 -> {
                Line(described(lookup.contacts.single()))
                YesOrNo(R.string.suggestion_do, actions)
            }

            // More than one person this name could be; one button each.
            else -> {
                Note(R.string.contact_which, announce = true)
                // Picking a contact goes through choose rather than yes, so the choice is passed
                // with the tap.
                for (contact in lookup.contacts) {
                    GlassButton(
                        described(contact),
                        { actions.choose(contact) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Refuse(actions)
            }
        }
    }
}

/**
 * A missing name or kind is dropped before joining, so a contact with only a name "Sam" gives
 * "Sam" with no stray comma.
 */
@Composable
private fun described(contact: Contact): String =
    stringResource(
        R.string.contact_line,
        listOfNotNull(contact.name, contact.kind).joinToString(", "),
        numberEnding(contact.number),
    )

@Composable
private fun YesOrNo(yes: Int, actions: CardActions) {
    GradientButton(stringResource(yes), actions.yes)
    Refuse(actions)
}

@Composable
private fun Refuse(actions: CardActions) {
    GlassButton(
        stringResource(R.string.suggestion_no),
        actions.no,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun Line(text: String) {
    // Text direction follows the content, not the layout.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
    )
}

/**
 * Announced notes use a polite live region, so screen readers read the change without cutting off
 * current speech.
 */
@Composable
private fun Note(@StringRes words: Int, announce: Boolean = false) {
    Text(
        text = stringResource(words),
        modifier = if (announce) Modifier.semantics { liveRegion = LiveRegionMode.Polite } else Modifier,
        color = BrandTheme.colors.textMuted,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * The words shown once an action has been answered.
 */
@StringRes
private fun resultWords(status: ActionStatus, tool: String): Int =
    when (status) {
        // DONE has tool-specific words for four tools; any other tool gets the generic done text.
        ActionStatus.DONE -> when (tool) {
            "call_contact" -> R.string.result_calling
            "send_sms" -> R.string.result_sent
            "create_reminder" -> R.string.result_reminder_set
            "create_note" -> R.string.result_note_saved
            else -> R.string.result_done
        }
        // HANDED shows call words only for call_contact; every other tool, whatsapp_message
        // included, gets the send words.
        ActionStatus.HANDED -> if (tool == "call_contact") R.string.result_tap_call else R.string.result_tap_send
        ActionStatus.UNCONFIRMED -> R.string.result_unconfirmed
        ActionStatus.NO_NUMBER -> R.string.result_no_number
        ActionStatus.DISMISSED -> R.string.result_dismissed
        ActionStatus.NO_APP -> R.string.result_no_app
        ActionStatus.NOT_FOUND -> R.string.result_not_found
        ActionStatus.SEVERAL -> R.string.result_several
        // WAITING shares the failure words with FAILED, so an answered card never shows a waiting
        // state.
        ActionStatus.FAILED, ActionStatus.WAITING, -> R.string.result_failed
    }

/** The name the card gives the action, rather than the technical identifier behind it. */
@StringRes
private fun toolName(tool: String): Int =
    when (tool) {
        "create_reminder" -> R.string.tool_create_reminder
        "create_note" -> R.string.tool_create_note
        "create_calendar_event" -> R.string.tool_create_calendar_event
        "set_alarm" -> R.string.tool_set_alarm
        "set_timer" -> R.string.tool_set_timer
        "call_contact" -> R.string.tool_call_contact
        "send_sms" -> R.string.tool_send_sms
        "open_navigation" -> R.string.tool_open_navigation
        "open_app" -> R.string.tool_open_app
        else -> R.string.tool_whatsapp_message
    }
