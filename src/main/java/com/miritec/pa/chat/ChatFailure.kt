/*
 * Closed set of reasons a chat turn can end without an answer; parseRefusal maps error codes and
 * HTTP statuses onto some of them, and only TooMany carries data, a wait in seconds.
 */
package com.miritec.pa.chat

/** Why a chat turn finished without an answer. */
sealed interface ChatFailure {
    /**
     * parseRefusal never returns this or the three objects declared without comments.
     */
    data object Unreachable : ChatFailure
    /** Error code `provider_unavailable`. */
    data object AiNotAnswering : ChatFailure
    /** Error code `provider_blocked`. */
    data object Blocked : ChatFailure
    /** Error code `provider_quota`. */
    data object Quota : ChatFailure
    /** 429 — how long to wait comes from `retry_after`. */
    data class TooMany(val retryAfterSeconds: Int) : ChatFailure
    /** 401. */
    data object NotSetUp : ChatFailure
    data object AiOff : ChatFailure
    data object Interrupted : ChatFailure
    data object KeptOnPhone : ChatFailure
    /** Any other status or body. */
    data object Other : ChatFailure
}
