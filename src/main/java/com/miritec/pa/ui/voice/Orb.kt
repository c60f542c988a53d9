/*
 * Draws two animated canvases for the voice screen: a layered orb and a strip of three wavy lines.
 * Both are driven by a phase from turning that rises linearly from 0 to 1 and repeats, or stays at
 * 0 when off. On each frame, the canvas derives ring size, rotation, bar lengths or wave heights
 * from that phase. The orb paints back to front, so later layers cover earlier ones: halo,
 * rotating ring, dark core, then bars.
 */
package com.miritec.pa.ui.voice

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.miritec.pa.ui.theme.BrandTheme
import kotlin.math.PI
import kotlin.math.sin

private val Warm = Color(0xFFFFD678)
private val Lime = Color(0xFFE3F0A0)
private val Cool = Color(0xFF8CDCF0)
private val Steel = Color(0xFF8D9A93)
private val DeepSteel = Color(0xFF5F6B65)

/** A looping value that rolls from 0→1 over [millis], or sits at 0 when resting. */
@Composable
private fun turning(on: Boolean, millis: Int): State<Float> =
    if (on) {
        // Runs linearly from 0 to 1 each period and restarts at 0. The orb's uses of the phase
        // (full rotations and whole sine cycles) match at 0 and 1, so the restart shows no jump.
        rememberInfiniteTransition(label = "orb").animateFloat(
            0f,
            1f,
            infiniteRepeatable(tween(millis, easing = LinearEasing)),
            label = "turn",
        )
    } else {
        // A constant 0, so a resting orb shows its ring at 0.72 of the radius, unrotated.
        remember { mutableFloatStateOf(0f) }
    }

/**
 * A glowing sphere: a soft halo, a rotating steel ring, a dark heart and five lit bars.
 * When [active] the orb turns and the bars swell out of phase.
 */
@Composable
fun Orb(
    size: Dp,
    active: Boolean,
    modifier: Modifier = Modifier,
) {
    val turn by turning(active, millis = 2_600)
    // Halo alpha is 0.28 when the theme defines mascotRim, otherwise 0.7.
    val halo = if (BrandTheme.colors.mascotRim != null) 0.28f else 0.7f

    Canvas(modifier.size(size)) {
        // this.size is the canvas size in pixels, not the Dp parameter of the same name.
        val radius = this.size.minDimension / 2f
        // The ring breathes once per turn.
        val breath = sin(turn * 2f * PI).toFloat() * 0.02f + 0.72f
        // breath swings between 0.70 and 0.74. With a 100px radius, the ring spans 70–74px and the
        // core 56–59.2px.
        val ballR = radius * breath
        val coreR = ballR * 0.8f

        // Glow behind the orb, fainter when the theme sets a rim colour.
        drawCircle(
            Brush.radialGradient(
                0.5f to Color(0xFFE6F5EB).copy(alpha = halo),
                1f to Color.White.copy(alpha = 0f),
                center = center,
                radius = radius,
            ),
            radius = radius,
        )

        // The ring: a steel sweep gradient rotating with the turn, closed on white so it has no seam.
        rotate(turn * 360f) {
            // The core drawn next covers the inner 80% of this disc, so only an outer band of 20%
            // of ballR shows as the ring.
            drawCircle(
                Brush.sweepGradient(
                    listOf(
                        Color.White,
                        Steel,
                        Color(0xFFF4F7F5),
                        DeepSteel,
                        Color.White,
                    ),
                    center = center,
                ),
                radius = ballR,
            )
        }
        // The heart: a dark core, lit off-centre toward the top-left.
        drawCircle(
            Brush.radialGradient(
                0f to Color(0xFF3A403D),
                0.7f to Color(0xFF121413),
                1f to Color(0xFF0B0C0C),
                center = Offset(center.x - coreR * 0.2f, center.y - coreR * 0.3f),
                radius = coreR * 1.3f,
            ),
            radius = coreR,
        )

        // Five lit bars. They breathe out of phase when active.
        val barThick = coreR * 0.11f
        // Bar lengths are symmetric about the middle bar (i = 2).
        listOf(0.25f, 0.55f, 0.9f, 0.55f, 0.25f).forEachIndexed { i, base ->
            val swell = if (active) sin(2f * PI * (turn * 2f + i / 5f)).toFloat() * 0.15f + 0.85f else 1f
            // When active, swell runs two cycles per turn, each bar a fifth of a cycle apart, and
            // ranges 0.7–1.0; at rest it stays at 1. With coreR 56, the middle bar's half length
            // is at most 0.42 × 56 × 0.9 ≈ 21.2px.
            val half = coreR * 0.42f * base * swell
            // Bar centres are 2.1 thicknesses apart, leaving a 1.1-thickness gap, with the middle
            // bar on centre.
            val x = center.x + (i - 2) * (barThick * 2.1f)
            drawLine(Color(0xFFF4FCFF), Offset(x, center.y - half), Offset(x, center.y + half), barThick, StrokeCap.Round)
        }
    }
}

/** Three translucent ribbons rolling across a fixed-height strip. */
@Composable
fun VoiceWave(modifier: Modifier = Modifier) {
    // Always running, with one full scroll of each wave per 1.8 s.
    val clock by turning(true, millis = 1_800)

    Canvas(modifier.fillMaxWidth().height(72.dp)) {
        // 60 segments give 61 points from x = 0 to the full width.
        val samples = 60
        listOf(Warm, Lime, Cool).forEachIndexed { band, colour ->
            val path = Path()
            for (i in 0..samples) {
                val across = i.toFloat() / samples
                // Pinned at both ends.
                val envelope = sin(across * PI).toFloat()
                // For band b, the line has 2 + 0.7b cycles across the width and a phase offset of
                // b/3. Its peak height is 0.45, 0.36 or 0.27 of the strip height, and is reached
                // only mid-strip, where the envelope is 1.
                val y =
                    center.y + sin(2f * PI * ((across * (2f + band * 0.7f)) + clock + band / 3f)).toFloat() *
                    size.height * (0.45f - band * 0.09f) * envelope
                // Using moveTo for i = 0 starts each band's path afresh at the left edge.
                if (i == 0) path.moveTo(0f, y) else path.lineTo(size.width * across, y)
            }
            drawPath(path, colour.copy(alpha = 0.8f), style = Stroke(width = 2.dp.toPx()))
        }
    }
}
