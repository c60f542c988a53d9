/*
 * Shared Compose pieces: a helper that turns a string resource into a toast callback, a round
 * glass icon button, the cat avatar, a spacer that clears the bottom bar, and the floating bottom
 * bar itself. The bar measures its own width and splits it into equal slots that follow BAR_SLOTS.
 * The pill's position comes from either the live drag x or the centre of the current screen's
 * slot, and it is animated toward that target. Dragging maps the finger's x to a slot and calls
 * onOpen, while each Tab press calls onOpen directly. Two pieces of state drive all of this, width
 * and thumbX, and both are read during composition and inside the drag handler.
 */
package com.miritec.pa.ui.common

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.miritec.pa.R
import com.miritec.pa.ui.navigation.Screen
import com.miritec.pa.ui.theme.BrandTheme
import kotlin.math.roundToInt

/** Shows [words] as a quick toast. */
@Composable
fun sayBriefly(@StringRes words: Int): () -> Unit {
    // The context and string are resolved during composition, and the returned lambda only
    // captures them. This lets it be called later from plain, non-composable click handlers.
    val context = LocalContext.current
    val text = stringResource(words)
    return { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
}

/** A circular glass button. */
@Composable
fun RoundButton(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.glass(CircleShape),
    ) {
        // The label doubles as the icon's accessible description, so the button is announced even
        // though it shows no text.
        Icon(
            painter = painterResource(icon),
            contentDescription = stringResource(label),
            modifier = Modifier.size(22.dp),
        )
    }
}

/** The cat avatar. */
@Composable
fun CatAvatar(size: Dp, modifier: Modifier = Modifier) {
    val colors = BrandTheme.colors
    // Any theme with a mascot rim gets the darker gradient and a border at 25% white instead of
    // opaque white.
    val hasMascotRim = colors.mascotRim != null
    Box(
        modifier = modifier
            .size(size)
            .glass(CircleShape)
            .clip(CircleShape)
            .background(
                Brush.verticalGradient(
                    if (hasMascotRim) listOf(Color(0xFF7E9186), Color(0xFF4E5A53))
                    else listOf(Color(0xFFE3E9E5), Color(0xFFC3CEC7)),
                ),
            )
            .border(
                1.5.dp,
                Color.White.copy(alpha = if (hasMascotRim) 0.25f else 1f),
                CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // With a null description, screen readers skip the head image.
        Image(
            painter = painterResource(R.drawable.cat_ref_head),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** Leaves room at the bottom of screens so content isn't hidden behind the bar. */
val BAR_SPACE = 76.dp

/**
 * Gives exactly BAR_SPACE of height, so callers can end their content with it and keep that
 * content clear of the bar.
 */
@Composable
fun BottomBarSpace() {
    Spacer(Modifier.height(BAR_SPACE))
}

/**
 * Each index is a slot of equal width, and the order must match the Row's children below. Because
 * current is never null, indexOf never picks the orb's null slot.
 */
private val BAR_SLOTS = listOf(
    Screen.HOME,
    Screen.HISTORY,
    null, // The orb is centred in the bar but isn't a screen.
    Screen.TOOLS,
    Screen.SETTINGS,
)

/**
 * The floating glass bar. A pill sits behind the chosen tab; dragging along
 * the bar moves the pill with the finger and opens each tab it crosses,
 * while a tab press springs the pill over.
 */
@Composable
fun BottomBar(
    current: Screen,
    onOpen: (Screen) -> Unit,
    onOrb: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = BrandTheme.colors
    val haptics = LocalHapticFeedback.current
    // pointerInput(Unit) starts its gesture coroutine once and never restarts it. These wrappers
    // let that coroutine see the latest screen and callback, not the ones from the first
    // composition.
    val shownNow by rememberUpdatedState(current)
    val open by rememberUpdatedState(onOpen)

    // Bar width in pixels from onSizeChanged. It is 0 until the first measure, so slot is 0 and
    // the pill is not drawn.
    var width by remember { mutableIntStateOf(0) }
    // Cursor x while a drag is live; null once it lets go.
    var thumbX by remember { mutableStateOf<Float?>(null) }
    // For example, a 400 px bar gives 400 / 5 = 80 px per slot.
    val slot = if (width > 0) width.toFloat() / BAR_SLOTS.size else 0f
    val chosen = BAR_SLOTS.indexOf(current)
    // A live drag wins. Otherwise the target is the chosen slot's centre, so HISTORY (index 1)
    // gives 1.5 * 80 = 120. A screen not in the bar gives null and no pill.
    val target = thumbX ?: if (chosen >= 0) (chosen + 0.5f) * slot else null
    // When the target is null the animation still needs a value, so it aims at 0f, but the pill is
    // hidden in that case.
    val pillX by animateFloatAsState(
        targetValue = target ?: 0f,
        // A live drag follows the finger almost 1:1; otherwise the pill springs over.
        animationSpec = if (thumbX != null) spring(stiffness = 10_000f)
            else spring(dampingRatio = 0.75f, stiffness = 400f),
        label = "pill",
    )

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(32.dp))
            .onSizeChanged { width = it.width }
            // The drag *is* the selection: it moves live and changes the page
            // the moment the cursor crosses into the next slot.
            .pointerInput(Unit) {
                // On end or cancel, thumbX becomes null, so the target falls back to the chosen
                // slot and the softer spring carries the pill there.
                detectHorizontalDragGestures(
                    onDragStart = { thumbX = it.x },
                    onDragEnd = { thumbX = null },
                    onDragCancel = { thumbX = null },
                ) { change, _ ->
                    change.consume()
                    // Clamping keeps the pill inside the bar when the finger runs past either
                    // edge.
                    val x = change.position.x.coerceIn(0f, size.width.toFloat())
                    thumbX = x
                    // With a 400 px bar, x = 399 gives 399 / 80 = 4.98, which truncates to 4
                    // (SETTINGS). At x = 400 the index would be 5, so coerceIn pulls it back to
                    // lastIndex.
                    val under = BAR_SLOTS[
                        (x / (size.width.toFloat() / BAR_SLOTS.size)).toInt()
                            .coerceIn(0, BAR_SLOTS.lastIndex),
                    ]
                    // The check is against the latest current. Once the caller passes the new
                    // screen in, further moves inside the same slot do nothing, and the orb's null
                    // slot never opens anything.
                    if (under != null && under != shownNow) {
                        // One haptic tick for each tab switch made by dragging.
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        open(under)
                    }
                }
            },
        shape = RoundedCornerShape(32.dp),
        color = Color.Transparent,
        contentColor = colors.text,
    ) {
        // The pill is drawn before the Row, so it sits behind the tabs.
        Box {
            // The sliding pill behind the selected tab.
            if (target != null && slot > 0f) {
                // The pill is 86% of a slot wide, so an 80 px slot gives 68.8 px. Shifting left by
                // half that (0.43 * slot) centres it on pillX: 120 - 34.4 = 85.6, which rounds to
                // 86.
                val pillWidth = with(LocalDensity.current) { (slot * 0.86f).toDp() }
                Box(
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .offset { IntOffset((pillX - slot * 0.43f).roundToInt(), 0) }
                        .width(pillWidth)
                        .height(56.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(colors.surfaceAlt),
                )
            }

            // Every child has weight 1f, which gives five equal columns that line up with the slot
            // maths used by the drag handler and the pill.
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A press calls onOpen directly. Since thumbX is null at that point, the pill
                // reaches its new slot on the damped spring.
                Tab(R.drawable.ic_home, R.string.screen_home, current == Screen.HOME, Modifier.weight(1f)) { onOpen(Screen.HOME) }
                Tab(R.drawable.ic_history, R.string.screen_history, current == Screen.HISTORY, Modifier.weight(1f)) { onOpen(Screen.HISTORY) }

                // The centred orb; it is drawn fainter when the theme has a mascot rim.
                val orbDesc = stringResource(R.string.new_orb)
                // fade scales both the gradient and the border, so the border alpha becomes 0.6 *
                // 0.72 = 0.432.
                val fade = if (colors.mascotRim != null) 0.72f else 1f
                // The orb fills the null slot. Only its own click reaches onOrb, and drags across
                // it never do.
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .glass(CircleShape)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    listOf(
                                        Color.White,
                                        Color(0xFFF4F7F5),
                                        Color(0xFFC9D3CD),
                                    ),
                                ),
                                alpha = fade,
                            )
                            .border(1.dp, Color.White.copy(alpha = 0.6f * fade), CircleShape)
                            .clickable(role = Role.Button, onClick = onOrb)
                            .semantics { contentDescription = orbDesc },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The tint is fixed rather than taken from the theme, because it sits on
                        // the near-white gradient in every theme.
                        Icon(
                            painter = painterResource(R.drawable.ic_mic),
                            contentDescription = null,
                            tint = Color(0xFF0D0F0E),
                        )
                    }
                }

                Tab(R.drawable.ic_tools, R.string.screen_tools, current == Screen.TOOLS, Modifier.weight(1f)) { onOpen(Screen.TOOLS) }
                Tab(R.drawable.ic_person, R.string.screen_settings, current == Screen.SETTINGS, Modifier.weight(1f)) { onOpen(Screen.SETTINGS) }
            }
        }
    }
}

/**
 * A single bar entry: its tint and selected state both follow chosen. Clipping before clickable
 * rounds the press ripple, and the 56 dp minimum height matches the pill's height.
 */
@Composable
private fun Tab(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    chosen: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = BrandTheme.colors
    val tint = if (chosen) colors.accent else colors.textMuted
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp))
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics { selected = chosen }
            .heightIn(min = 56.dp)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description of its own, because the Text below gives the tab its
        // accessible name through the clickable's merged semantics.
        Icon(painterResource(icon), contentDescription = null, tint = tint)
        // maxLines = 1 keeps a long label from wrapping and making this tab taller than the
        // others.
        Text(
            text = stringResource(label),
            style = MaterialTheme.typography.labelSmall,
            color = tint,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
