package com.miritec.pa.ui.cat

import com.miritec.pa.ui.theme.MascotState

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
