package com.miritec.pa.chat

/**
 * Outcome of a chat request.
 *  - [Reply]  — the reply text plus its suggestions.
 *  - [Failed] — a failure ended the request.
 */
sealed interface ChatResult {
    /**
     * [suggestions] are the proposals attached to the reply.
     *
     * [provider] labels which lane answered, as plain status.
     */
    data class Reply(
        val text: String,
        val suggestions: List<Suggestion>,
        val provider: String,
    ) : ChatResult

    /**
     * A failure, carried as a code rather than prose.
     */
    data class Failed(val failure: ChatFailure) : ChatResult
}
