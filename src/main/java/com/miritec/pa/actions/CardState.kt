package com.miritec.pa.actions

/**
 * What the user is being asked on a suggestion card, and whether it can still
 * be answered. See [cardState].
 */
sealed interface CardState {
    /**
     * The card is live, waiting, and has an action to run: the user is asked.
     */
    data object Ask : CardState

    /** The suggestion is no longer waiting; [status] says how it was answered. */
    data class Answered(val status: ActionStatus) : CardState

    /** Still waiting, but the chat no longer expects an answer. */
    data object Expired : CardState

    /** The app cannot run this tool at all. */
    data object NotBuilt : CardState

    /** Live and waiting, but no action could be built from the suggestion. */
    data object Unusable : CardState
}
