/*
 * Turns a yes or no on a suggestion card into an ActionStatus. A yes runs the phone action through
 * runner, passing the card's looked-up contact.
 */
package com.miritec.pa.chat

import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.actions.phoneActionOf
import com.miritec.pa.contacts.Lookup

/**
 * Yes runs the suggested action when the phone has one for it; no dismisses
 * it. The card is marked busy while the action runs.
 */
internal suspend fun ChatViewModel.answerSuggestion(
    yes: Boolean,
    where: CardPlace,
    suggestion: Suggestion,
): ActionStatus {
    if (!yes) return ActionStatus.DISMISSED
    // A suggestion with no phone action fails here, before the card is marked busy.
    val action = phoneActionOf(suggestion, System.currentTimeMillis()) ?: return ActionStatus.FAILED
    busy[where] = true
    return try {
        // A contact is passed only when this card's lookup found exactly one, otherwise null.
        val contact = (lookups[where] as? Lookup.Found)?.contacts?.singleOrNull()
        runner.run(action, contact)
    } finally {
        // Runs in finally, so busy is cleared even when the run throws.
        busy.remove(where)
    }
}
