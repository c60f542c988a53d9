package com.miritec.pa.ui.cat

import com.miritec.pa.ui.theme.MascotState
import com.miritec.pa.R
import com.miritec.pa.chat.ChatFailure
import com.miritec.pa.connection.SetupProgress
import com.miritec.pa.health.HealthState

/**
 * What the cat is being this moment, and the short words for it.
 *
 * [pose] picks the sprite's artwork and animation; [words] is the
 * string resource describing it.
 */
data class CatMood(
    val pose: MascotState,
    val words: Int,
)

/*
 * Turns setup progress, chat state and connection state into a CatMood that pairs a pose with a
 * string resource. setupMood maps each setup step directly, while catMood ranks several flags and
 * leaves failure wording to wordsFor. REST_AFTER_MS is the stillness limit for callers that set
 * the resting flag.
 */
/**
 * How long the screen has to be still before the cat lies down.
 */
internal const val REST_AFTER_MS: Long = 120_000

/**
 * The cat's mood for each setup step.
 */
internal fun setupMood(progress: SetupProgress): CatMood = when (progress) {
    SetupProgress.WAITING -> CatMood(MascotState.IDLE, R.string.cat_ready)
    SetupProgress.CONNECTING -> CatMood(MascotState.IDLE, R.string.cat_connecting)
    SetupProgress.BAD_CODE -> CatMood(MascotState.ERROR, R.string.cat_bad_code)
    SetupProgress.UNREACHABLE -> CatMood(MascotState.ERROR, R.string.cat_unreachable)
    SetupProgress.FAILED -> CatMood(MascotState.ERROR, R.string.cat_failed)
    // The first connection gets the excited pose, and later connections show the same words with
    // the idle pose.
    SetupProgress.CONNECTED_FIRST -> CatMood(MascotState.EXCITED, R.string.cat_all_set)
    SetupProgress.CONNECTED -> CatMood(MascotState.IDLE, R.string.cat_all_set)
}

/**
 * The mood behind the cat. The checks run in order and the first one
 * that holds wins; a `KeptOnPhone` failure never shows as an error.
 */
internal fun catMood(
    connection: HealthState,
    resting: Boolean,
    thinking: Boolean = false,
    failure: ChatFailure? = null,
    aiOff: Boolean = false,
    listening: Boolean = false,
    speaking: Boolean = false,
): CatMood = when {
    // AI off outranks every other flag, even listening, and shares its pose and words with
    // resting, which wins only when nothing above it holds.
    aiOff -> CatMood(MascotState.SLEEPING, R.string.cat_sleeping)
    listening -> CatMood(MascotState.LISTENING, R.string.cat_listening)
    thinking -> CatMood(MascotState.THINKING, R.string.cat_thinking)
    // A failure turns the mark into an error mark; the words say which kind.
    failure != null && failure != ChatFailure.KeptOnPhone -> CatMood(MascotState.ERROR, wordsFor(failure))
    // Speaking ranks below failures, so a shown failure keeps the error pose even while speaking
    // is true.
    speaking -> CatMood(MascotState.SPEAKING, R.string.cat_speaking)
    // Offline shows only when no activity or shown failure applies: thinking true with OFFLINE
    // gives THINKING.
    connection == HealthState.OFFLINE -> CatMood(MascotState.OFFLINE, R.string.cat_offline)
    resting -> CatMood(MascotState.SLEEPING, R.string.cat_sleeping)
    else -> CatMood(MascotState.IDLE, R.string.cat_ready)
}

private fun wordsFor(failure: ChatFailure): Int = when (failure) {
    ChatFailure.Unreachable -> R.string.cat_unreachable
    ChatFailure.AiNotAnswering -> R.string.cat_ai_not_answering
    ChatFailure.Quota -> R.string.cat_quota
    ChatFailure.Blocked -> R.string.cat_blocked
    is ChatFailure.TooMany -> R.string.cat_too_many
    ChatFailure.NotSetUp -> R.string.cat_not_set_up
    // KeptOnPhone is listed because this when has no else, but catMood filters it out before
    // calling here.
    ChatFailure.Other, ChatFailure.Interrupted, ChatFailure.AiOff, ChatFailure.KeptOnPhone -> R.string.cat_failed
}
