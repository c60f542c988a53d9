/*
 * Decides whether a failed message is offered for sending again. A switched-off AI refuses every
 * failure before its kind is looked at.
 */
@file:JvmName("ChatStateKt")

package com.miritec.pa.chat

/** Whether to offer sending a failed message again: never with the AI off, never for quota, blocked or kept-on-phone failures, and for [ChatFailure.NotSetUp] only once set up. */
fun canRetry(failure: ChatFailure, setUp: Boolean, aiOn: Boolean = true): Boolean = when {
    !aiOn -> false
    else -> when (failure) {
        ChatFailure.Quota, ChatFailure.Blocked -> false
        ChatFailure.Interrupted -> true
        is ChatFailure.TooMany -> true
        ChatFailure.KeptOnPhone -> false
        // NotSetUp turns retryable as soon as setUp is true.
        ChatFailure.NotSetUp -> setUp
        ChatFailure.Unreachable, ChatFailure.AiNotAnswering, ChatFailure.Other, ChatFailure.AiOff -> true
    }
}
