package com.miritec.pa.ui.theme

/** Size in px of one Flask sprite frame. */
const val MASCOT_FRAME_PX: Int = 44

/** Smallest Flask size in dp at which the sprite is animated. */
const val MASCOT_MIN_ANIMATED_DP: Int = 88
