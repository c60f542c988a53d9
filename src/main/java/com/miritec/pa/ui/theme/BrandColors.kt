package com.miritec.pa.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The brand's colour set. [mascotRim] may be absent.
 */
data class BrandColors(
    val background: Color,
    val surface: Color,
    val surfaceAlt: Color,
    val solid: Color,
    val edge: Color,
    val edgeFaint: Color,
    val glows: List<Color>,
    val glassTop: Color,
    val glassLow: Color,
    val glow: Color,
    val text: Color,
    val textMuted: Color,
    val primary: Color,
    val onPrimary: Color,
    val accent: Color,
    val outline: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
    val mascot: Color,
    val mascotDetail: Color,
    val mascotRim: Color?,
    val mascotMark: Color,
    val mascotMuted: Color,
)
