/*
 * Defines the app's font families from bundled font resources and combines them into a Material 3
 * Typography. Each variable font gets one Font entry per weight, all pointing at the same resource
 * but with the wght axis pinned to that weight, so asking for a weight picks the matching axis
 * setting. BrandTypography starts from Material's default Typography: displayLarge, displayMedium
 * and headlineLarge copy the default size and line height and change only weight and family, while
 * the other slots are built from scratch by style(). SpaceGrotesk, IbmPlexMono and Silkscreen are
 * declared here but not used by this scale.
 */
package com.miritec.pa.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miritec.pa.R

/** Variable TTF → one file per family; weights resolve via the `wght` axis. */
@OptIn(ExperimentalTextApi::class)
private fun variable(resId: Int, weight: FontWeight) = Font(
    resId = resId,
    weight = weight,
    variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
)

/**
 * Only Normal, Medium and Bold are declared, so any other weight is left to Compose's font
 * matching instead of being set on the wght axis.
 */
val SpaceGrotesk = FontFamily(
    variable(R.font.space_grotesk, FontWeight.Normal),
    variable(R.font.space_grotesk, FontWeight.Medium),
    variable(R.font.space_grotesk, FontWeight.Bold),
)

/**
 * The five entries from Light to Bold cover every weight BrandTypography asks for: Light, Normal,
 * Medium and SemiBold.
 */
val IbmPlexSans = FontFamily(
    variable(R.font.ibm_plex_sans, FontWeight.Light),
    variable(R.font.ibm_plex_sans, FontWeight.Normal),
    variable(R.font.ibm_plex_sans, FontWeight.Medium),
    variable(R.font.ibm_plex_sans, FontWeight.SemiBold),
    variable(R.font.ibm_plex_sans, FontWeight.Bold),
)

/**
 * This is a static single-weight file, so it uses a plain Font with no variation settings.
 */
val IbmPlexMono = FontFamily(
    Font(R.font.ibm_plex_mono_regular, FontWeight.Normal),
)

val Silkscreen = FontFamily(
    Font(R.font.silkscreen_regular, FontWeight.Normal),
)

/** Builds a fresh style with only family, size, line height and weight set. */
internal fun style(family: FontFamily, size: Int, lineHeight: Int, weight: FontWeight) =
    TextStyle(fontSize = size.sp, fontWeight = weight, fontFamily = family, lineHeight = lineHeight.sp)

/**
 * Brand type scale. Display, headline, title, body and label text all use IBM Plex Sans.
 */
val BrandTypography: Typography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.copy(fontWeight = FontWeight.Light, fontFamily = IbmPlexSans),
        displayMedium = base.displayMedium.copy(fontWeight = FontWeight.Light, fontFamily = IbmPlexSans),
        displaySmall = style(IbmPlexSans, 34, 40, FontWeight.Light),
        headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.Light, fontFamily = IbmPlexSans),
        headlineMedium = style(IbmPlexSans, 28, 34, FontWeight.Light),
        headlineSmall = style(IbmPlexSans, 22, 28, FontWeight.Normal),
        titleLarge = style(IbmPlexSans, 20, 28, FontWeight.Medium),
        titleMedium = style(IbmPlexSans, 16, 24, FontWeight.SemiBold),
        titleSmall = style(IbmPlexSans, 14, 20, FontWeight.SemiBold),
        bodyLarge = style(IbmPlexSans, 16, 25, FontWeight.Normal),
        bodyMedium = style(IbmPlexSans, 14, 21, FontWeight.Normal),
        bodySmall = style(IbmPlexSans, 12, 17, FontWeight.Normal),
        labelLarge = style(IbmPlexSans, 15, 20, FontWeight.Medium),
        labelMedium = style(IbmPlexSans, 13, 18, FontWeight.Medium),
        labelSmall = style(IbmPlexSans, 11, 16, FontWeight.Medium),
    )
}
