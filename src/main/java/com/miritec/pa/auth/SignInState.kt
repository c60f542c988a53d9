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
