package com.miritec.pa.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Extra text styles of the brand.
 */
object BrandTextStyles {
    // IBM Plex Mono at size 13, line height 18.
    val mono: TextStyle = style(IbmPlexMono, 13, 18, FontWeight.Normal)

    // The Silkscreen pixel face at size 12, line height 16.
    val pixelAccent: TextStyle = style(Silkscreen, 12, 16, FontWeight.Normal)
}
