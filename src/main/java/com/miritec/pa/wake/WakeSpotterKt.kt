package com.miritec.pa.wake

/** Wakes closer together than this are one wake heard twice. */
private const val WAKE_GAP_MS = 3_000L

/**
 * Whether a spotted [keyword] at [nowMs] is a new wake: the first one, or one at least
 * WAKE_GAP_MS after the last wake taken at [lastWakeMs]. A blank keyword is no wake.
 */
fun isNewWake(keyword: String, nowMs: Long, lastWakeMs: Long?): Boolean =
    keyword.isNotBlank() && (lastWakeMs == null || nowMs - lastWakeMs >= WAKE_GAP_MS)
