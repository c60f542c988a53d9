/*
 * Decides what must be settled before an action runs, and which card in a list asks first.
 * firstToAsk calls cardState with live set to true, so expiry never hides a card from it, while
 * askFor turns a contact lookup into an Ask outcome.
 */
package com.miritec.pa.actions

import com.miritec.pa.chat.Suggestion
import com.miritec.pa.contacts.Lookup

/**
 * The index of the suggestion the user is being asked about right now, or null
 * when there is none.
 *
 * Simply the first card that will ask a question. An action that runs at once
 * does not ask, so it is skipped.
 */
fun firstToAsk(suggestions: List<Suggestion>, nowMs: Long): Int? =
    suggestions.indexOfFirst {
        // Because of short-circuiting, cardState is only evaluated for tools that do not run at
        // once.
        !runsAtOnce(it.tool) && cardState(it, live = true, nowMs) is CardState.Ask
    }.takeIf { it >= 0 }

/**
 * What the user has to tell us before this action can run.
 *
 * Actions that go to no contact only need confirming. For one that goes to a
 * contact, the outcome depends on how many contacts answer to the name.
 */
fun askFor(action: PhoneAction, lookup: Lookup?): Ask {
    if (action !is PhoneAction.ToContact) return Ask.Confirm(action, contact = null)
    // An unread contact list is not an empty one: without a lookup result we
    // cannot say that nobody answers to the name.
    if (lookup !is Lookup.Found) return Ask.NeedsContacts
    // When several contacts are found, none of them is picked for the user.
    return when (lookup.contacts.size) {
        0 -> Ask.Nobody(action.name)
        1 -> Ask.Confirm(action, lookup.contacts.single())
        else -> Ask.Several
    }
}
