/*
 * Reads the palette currently provided through LocalBrandColors during composition.
 */
package com.miritec.pa.ui.theme

import androidx.compose.runtime.Composable

/** Convenience accessor: `BrandTheme.colors.primary`, etc. */
object BrandTheme {
    val colors: BrandColors
        @Composable get() = LocalBrandColors.current
}
