/*
 * Steps sprite frames and sizes the cat: frameAfter advances or wraps a frame using the pose's
 * frameCount and loops, homeCatDp picks a dp size from the room available, and catPixelSize snaps
 * a pixel target to 44px steps.
 */
package com.miritec.pa.ui.cat

import com.miritec.pa.ui.theme.MASCOT_FRAME_PX
import com.miritec.pa.ui.theme.MascotState
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * The frame after [frame]: the next one while there is one, then back
 * to 0 for a looping pose, or null once a non-looping pose has ended.
 */
internal fun MascotState.frameAfter(frame: Int): Int? = if (frame + 1 < frameCount) frame + 1 else if (loops) 0 else null

/**
 * The home's cat size in dp for the room available, or 0 when there
 * is no room for a cat.
 */
internal fun homeCatDp(roomDp: Float): Int = when {
    roomDp >= 480f -> 176
    roomDp >= MIN_ROOM_FOR_CAT_DP -> 88
    else -> 0
}

/**
 * The widget's cat size in pixels: the largest whole multiple of the
 * 44px grid that fits [targetPx], but never below [minPx] or one grid.
 */
internal fun catPixelSize(targetPx: Float, minPx: Float): Int {
    val fits = floor(targetPx / MASCOT_FRAME_PX).toInt()
    // A target of 100 with a minimum of 150 gives fits 2 and a ceiling of 4, so the result is
    // 176px, and a zero target still gets 44.
    val step = max(fits, max(ceil(minPx / MASCOT_FRAME_PX).toInt(), 1))
    return step * MASCOT_FRAME_PX
}

/**
 * The room below which no cat is shown.
 */
internal const val MIN_ROOM_FOR_CAT_DP: Float = 240f
