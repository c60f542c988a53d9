package com.miritec.pa.connection

/**
 * How a pairing attempt ended. [Connected] carries the token; it is
 * excluded from its string form.
 */
sealed interface PairResult {
    /** Paired - the bearer token to store. */
    data class Connected(val token: String) : PairResult {
        // Never print the token.
        override fun toString(): String = "Connected(token=hidden)"
    }

    /** The code was not accepted - try again. */
    data object BadCode : PairResult

    /** The attempt failed for another reason. */
    data object Failed : PairResult

    /** Couldn't reach the service at all. */
    data object Unreachable : PairResult
}
