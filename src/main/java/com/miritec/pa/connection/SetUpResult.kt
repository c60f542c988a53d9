/*
 * Results a setup attempt can end in, with Connected noting whether this was the first setup.
 */
package com.miritec.pa.connection

/** The outcome of setting up the connection to the server. */
sealed interface SetUpResult {
    data class Connected(val firstTime: Boolean) : SetUpResult
    data object BadCode : SetUpResult
    data object Failed : SetUpResult
    data object Unreachable : SetUpResult
}
