package com.miritec.pa.actions

import com.miritec.pa.chat.Suggestion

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

/*
 * Derives a card's state from the suggestion in a fixed order: answered status, whether the tool
 * can ever run, liveness, and then whether an action can be built at nowMs.
 */
/**
 * @param live whether the chat still expects an answer to this card.
 */
fun cardState(suggestion: Suggestion, live: Boolean, nowMs: Long): CardState = when {
    // Considered first: a card that has been dealt with is answered no matter
    // how the conversation has since moved on.
    suggestion.status != ActionStatus.WAITING -> CardState.Answered(suggestion.status)

    // Checked before liveness: a tool the app can never run is never asked about.
    !canEverRun(suggestion.tool) -> CardState.NotBuilt

    // Only waiting cards for runnable tools reach this check.
    !live -> CardState.Expired

    // Live and waiting, but nothing could be built to run from it.
    phoneActionOf(suggestion, nowMs) == null -> CardState.Unusable

    else -> CardState.Ask
}

/** Whether this tool runs at once, without a card asking first. */
fun runsAtOnce(tool: String): Boolean = tool == "open_app" || tool == "open_navigation"
