/*
 * Installs the app theme. PaTheme picks a palette by dark mode, publishes it through
 * LocalBrandColors, forces left-to-right layout, and passes a Material3 ColorScheme derived from
 * the same palette to MaterialTheme. As a result, brand-aware and stock Material components share
 * colours. The mapping starts from Material's default scheme for the mode and overrides nearly
 * every role, collapsing many surface and container roles onto one palette colour.
 */
package com.miritec.pa.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Build a Material3 ColorScheme from a BrandColors palette.
 */
private fun BrandColors.toColorScheme(dark: Boolean): ColorScheme {
    // Any role not overridden below keeps Material's default for the matching mode.
    val base = if (dark) darkColorScheme() else lightColorScheme()
    // Several roles share one source. For example, secondary and tertiary both take accent, and
    // every surfaceContainer level except surfaceContainer itself takes solid, so components that
    // differ only by container level render alike.
    return base.copy(
        primary              = primary,
        onPrimary            = onPrimary,
        secondary            = accent,
        onSecondary          = onPrimary,
        tertiary             = accent,
        onTertiary           = onPrimary,
        tertiaryContainer    = solid,
        onTertiaryContainer  = text,
        background           = background,
        onBackground         = text,
        surface              = solid,
        onSurface            = text,
        surfaceVariant       = solid,
        onSurfaceVariant     = textMuted,
        surfaceTint          = solid,
        error                = error,
        onError              = if (dark) background else solid,
        errorContainer       = solid,
        onErrorContainer     = error,
        outline              = outline,
        outlineVariant       = outline,
        inverseSurface       = text,
        inverseOnSurface     = background,
        primaryContainer     = solid,
        onPrimaryContainer   = text,
        secondaryContainer   = solid,
        onSecondaryContainer = text,
        surfaceDim           = solid,
        surfaceBright        = solid,
        surfaceContainerLowest  = solid,
        surfaceContainerLow     = solid,
        surfaceContainer        = background,
        surfaceContainerHigh    = solid,
        surfaceContainerHighest = solid,
        inversePrimary       = onPrimary,
    )
}

/**
 * darkTheme defaults to the system setting, and passing it explicitly overrides that for previews
 * or callers.
 */
@Composable
fun PaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The composition local and the ColorScheme both come from this single choice, so the two
    // never disagree within one PaTheme.
    val colors = if (darkTheme) MistDark else MistLight

    // Providing Ltr replaces the platform layout direction, so everything inside lays out left to
    // right even under a right-to-left locale.
    CompositionLocalProvider(
        LocalBrandColors    provides colors,
        LocalLayoutDirection provides LayoutDirection.Ltr,
    ) {
        // BrandTypography is not a parameter, so every PaTheme uses the same type scale regardless
        // of mode.
        MaterialTheme(
            colorScheme = colors.toColorScheme(dark = darkTheme),
            typography  = BrandTypography,
            content = content,
        )
    }
}
