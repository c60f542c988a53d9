/*
 * Defines a light and a dark BrandColors palette plus the composition local that carries the
 * active one. PaTheme selects a palette by dark mode and provides it, and BrandTheme.colors reads
 * it back. Because every value is positional, reordering or inserting a constructor parameter
 * silently moves each later colour into a different role in both palettes at once.
 */
package com.miritec.pa.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Arguments are positional, in BrandColors' constructor order.

val MistLight = BrandColors(
    Color(0xFFE6EAE7),
    Color(0x80FFFFFF),
    Color(0x1F3E4943),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0x40708078),
    listOf(
        Color(0xFFFFFFFF), Color(0xFFCAD5CE), Color(0x00E6EAE7),
        Color(0x33C9DA8A), Color(0x66FFCF6B), Color(0x6680CCE6),
    ),
    Color(0xD9FFFFFF),
    Color(0x66FFFFFF),
    Color(0x80FFFFFF),
    Color(0xFF121413),
    Color(0xFF525A55),
    Color(0xFF121413),
    Color(0xFFFFFFFF),
    Color(0xFF4E5C0E),
    Color(0x26000000),
    Color(0xFF1F7345),
    Color(0xFF7F5000),
    Color(0xFFB3261E),
    Color(0xFF0A0A0B),
    Color(0xFFFFFFFF),
    null,
    Color(0xFF121413),
    Color(0xFF8A908C),
)

/**
 * This must keep the same argument count and order as MistLight. The argument that is null in
 * MistLight is a real Color here, so that parameter is nullable.
 */
val MistDark = BrandColors(
    Color(0xFF0D0F0E),
    Color(0x14FFFFFF),
    Color(0x24FFFFFF),
    Color(0xFF1A1E1C),
    Color(0x40FFFFFF),
    Color(0x14FFFFFF),
    listOf(
        Color(0xFF7E9186), Color(0xFF3E4943), Color(0x001B1F1D),
        Color(0x1FB8D4A0), Color(0x8CFFD678), Color(0x8C8CDCF0),
    ),
    Color(0x4796AAA0),
    Color(0x1FFFFFFF),
    Color(0x14E6F5EB),
    Color(0xFFF1F4F2),
    Color(0xFFA3ABA6),
    Color(0xFFF7F8F6),
    Color(0xFF0D0F0E),
    Color(0xFFE3F0A0),
    Color(0x29FFFFFF),
    Color(0xFF8FDCA8),
    Color(0xFFF0C46A),
    Color(0xFFFF9A91),
    Color(0xFF0A0A0B),
    Color(0xFFFFFFFF),
    Color(0xFFE4E8E5),
    Color(0xFFE4E8E5),
    Color(0xFF858B87),
)

/**
 * Being static, a change to the provided value recomposes everything under the provider, not just
 * its readers. MistDark is what BrandTheme.colors returns when no PaTheme wraps the caller.
 */
val LocalBrandColors: ProvidableCompositionLocal<BrandColors> = staticCompositionLocalOf { MistDark }
