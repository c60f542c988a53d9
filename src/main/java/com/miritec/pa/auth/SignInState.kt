package com.miritec.pa.auth

/**
 * What the sign-in screen needs to know.
 */
data class SignInState(
    val progress: SignInProgress = SignInProgress.WAITING,

    val email: String = "",

    /** An attempt is in flight; acting again would do it twice. */
    val working: Boolean = false,
) {
    /** True once signed in, either way. */
    val done: Boolean
        get() = progress == SignInProgress.DONE || progress == SignInProgress.DONE_FIRST
}

/** The shortest password accepted. */
const val MIN_PASSWORD_LENGTH = 6

/** What each sign-in result means for the screen. */
fun AuthOutcome.toProgress(): SignInProgress = when (this) {
    is AuthOutcome.Proof -> SignInProgress.WAITING
    is AuthOutcome.VerifyEmail -> SignInProgress.VERIFY_EMAIL
    AuthOutcome.ResetSent -> SignInProgress.RESET_SENT
    AuthOutcome.Cancelled -> SignInProgress.CANCELLED
    AuthOutcome.WrongDetails -> SignInProgress.WRONG_DETAILS
    AuthOutcome.NoAccount -> SignInProgress.NO_ACCOUNT
    AuthOutcome.EmailTaken -> SignInProgress.EMAIL_TAKEN
    AuthOutcome.WeakPassword -> SignInProgress.WEAK_PASSWORD
    AuthOutcome.NoGoogleAccount -> SignInProgress.NO_GOOGLE_ACCOUNT
    AuthOutcome.TooManyTries -> SignInProgress.TOO_MANY_TRIES
    AuthOutcome.Offline -> SignInProgress.OFFLINE
    AuthOutcome.NotSetUp -> SignInProgress.NOT_SET_UP
    AuthOutcome.Failed -> SignInProgress.FAILED
}

/** A loose check that the text looks like an email address. */
fun looksLikeEmail(text: String): Boolean =
    text.trim().matches(Regex("[^\\s@]+@[^\\s@]+\\.[^\\s@]+"))
