package com.miritec.pa.ui.theme

/** Size in px of one Flask sprite frame. */
const val MASCOT_FRAME_PX: Int = 44

/** Smallest Flask size in dp at which the sprite is animated. */
const val MASCOT_MIN_ANIMATED_DP: Int = 88

/**
 * The cat's poses. Each pose's artwork is one [MASCOT_FRAME_PX] frame per layer; a
 * pose that [loops] starts over after its last frame, the others stop there.
 */
enum class MascotState(val frameCount: Int, val loops: Boolean) {
    IDLE(1, true),
    LISTENING(1, true),
    THINKING(1, true),
    SPEAKING(1, true),
    SUCCESS(1, false),
    ERROR(1, false),
    SLEEPING(1, true),
    EXCITED(1, false),
    WORKING(1, true),
    OFFLINE(1, true),
}
