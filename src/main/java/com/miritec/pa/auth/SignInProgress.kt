/*
 * Enumerates what the sign-in screen can show: an idle state, two sent-mail notices, the separate
 * failure kinds, a catch-all failure and two success states. SignInState.done counts both DONE and
 * DONE_FIRST as signed in.
 */
package com.miritec.pa.auth

/**
 * Where sign-in stands.
 *
 * Each value is something different for the screen to say, so a wrong
 * password and a missing connection, though both failures, are told apart.
 */
enum class SignInProgress {
    /** Nothing tried yet, or the last thing was only a prompt to do something. */
    WAITING,

    /** A confirmation email is on its way. */
    VERIFY_EMAIL,

    /** The "forgot password" link has been sent. */
    RESET_SENT,

    // Failures, each with a different thing to tell the user.
    CANCELLED,
    WRONG_DETAILS,
    NO_ACCOUNT,
    EMAIL_TAKEN,
    WEAK_PASSWORD,
    NO_GOOGLE_ACCOUNT,
    TOO_MANY_TRIES,
    OFFLINE,
    NOT_SET_UP,
    REFUSED,
    UNREACHABLE,

    /** Anything else that went wrong. */
    FAILED,

    /** Signed in for the first time. */
    DONE_FIRST,

    /** Signed in. */
    DONE,
}
