/*
 * Gathers every result a sign-in attempt can produce into one sealed type, so a when over it must
 * handle each case; only Proof and VerifyEmail carry data.
 */
package com.miritec.pa.auth

/** What signing in produced. */
sealed interface AuthOutcome {
    /** The ID token; kept out of toString. */
    data class Proof(val idToken: String) : AuthOutcome {
        /**
         * This replaces the generated toString so the token stays out of logs and string
         * templates, while equals and hashCode still compare it.
         */
        override fun toString() = "Proof(hidden)"
    }

    /** The user cancelled sign-in. */
    data object Cancelled : AuthOutcome

    data object NoAccount : AuthOutcome

    data object WrongDetails : AuthOutcome

    data object EmailTaken : AuthOutcome

    data object WeakPassword : AuthOutcome

    data object TooManyTries : AuthOutcome

    data object NoGoogleAccount : AuthOutcome

    /** Auth is not configured on this build. */
    data object NotSetUp : AuthOutcome

    /** We could not reach the server that was going to sign us in. */
    data object Offline : AuthOutcome

    /** The account's email address still needs verifying. */
    data class VerifyEmail(val email: String) : AuthOutcome

    /** A password reset mail was sent. */
    data object ResetSent : AuthOutcome

    data object Failed : AuthOutcome
}
