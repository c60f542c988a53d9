/*
 * Shared Compose building blocks that give every screen the same painted backdrop and translucent
 * "glass" look, with the colours read from BrandTheme.colors. The private backdrop modifier paints
 * the whole screen behind SignalScreen, and the glass modifier paints a layered slab behind bars,
 * chips, cards, buttons and the message field, caching its path and paints per shape, colours and
 * tint. Screens are built as SignalScreen around a BackBar and a ScrollingBody holding cards,
 * notes and buttons. MessageBox limits pasted text and uses counterFor and fitsInOneMessage to
 * decide whether the counter, the error state and the send button apply.
 */
package com.miritec.pa.ui.common

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.chat.counterFor
import com.miritec.pa.chat.fitsInOneMessage
import com.miritec.pa.connection.DisconnectResult
import com.miritec.pa.connection.LinkStatus
import com.miritec.pa.ui.theme.BrandColors
import com.miritec.pa.ui.theme.BrandTheme

/** Longest text the message field keeps; a longer paste is cut to this. */
private const val MAX_TYPED = 20_000

/**
 * The screen backdrop: the base colour, a wide haze from above the top edge,
 * a low glow in the bottom-left corner, and three nested light beams falling
 * from the top centre.
 */
private fun Modifier.backdrop(colors: BrandColors): Modifier = drawBehind {
    // The base colour fills the whole area first; every later draw is layered over it, so the
    // order of the draws below is the order of the layers.
    drawRect(colors.background)
    // The glows list must hold at least six entries, because indexes 0 to 5 are read below; a
    // shorter list throws here on every draw.
    val (top, middle, fade) = Triple(colors.glows[0], colors.glows[1], colors.glows[2])
    // The centre sits above the top edge, at minus 6% of the height, and the radius is 78% of the
    // larger side. For example, on a 1080 by 2400 area the centre is (540, -144) and the radius is
    // 1872. The colour fades to fully transparent at that radius.
    val haze = Brush.radialGradient(
        0f to top,
        0.38f to middle,
        0.78f to fade,
        1f to fade.copy(alpha = 0f),
        center = Offset(size.width / 2f, -size.height * 0.06f),
        radius = size.maxDimension * 0.78f,
    )
    // The brush has no explicit bounds, so the rectangle covers the whole area and the gradient
    // supplies all of the shape.
    drawRect(haze)
    val low = colors.glows[3]
    // The circle's radius matches the gradient's radius, so the glow reaches zero alpha exactly at
    // the circle's edge and shows no hard rim. At a width of 1080 and a height of 2400, the centre
    // is (108, 2280) and the radius is 864.
    drawCircle(
        brush = Brush.radialGradient(
            0f to low,
            1f to low.copy(alpha = 0f),
            center = Offset(size.width * 0.1f, size.height * 0.95f),
            radius = size.width * 0.8f,
        ),
        radius = size.width * 0.8f,
        center = Offset(size.width * 0.1f, size.height * 0.95f),
    )
    val (warm, cool) = colors.glows[4] to colors.glows[5]
    // The beams cover only the top fifth of the height and fade to transparent at both ends.
    val beamHeight = size.height * 0.2f
    // Wide and faint to narrow and strong, each centred horizontally.
    for ((widthShare, strength) in listOf(0.14f to 0.25f, 0.08f to 0.5f, 0.035f to 1f)) {
        // At a width of 1080 the three beams are about 151, 86 and 38 pixels wide. They overlap at
        // the centre, so the middle stacks all three layers and is brightest. Strength scales each
        // colour's own alpha and does not replace it.
        val width = size.width * widthShare
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent,
                0.3f to warm.copy(alpha = warm.alpha * strength),
                0.75f to cool.copy(alpha = cool.alpha * strength),
                1f to Color.Transparent,
                startY = 0f,
                endY = beamHeight,
            ),
            topLeft = Offset((size.width - width) / 2f, 0f),
            size = Size(width, beamHeight),
        )
    }
}

/**
 * Paints a glass slab in [shape]: a blurred glow around the outside, a sheen
 * gradient fill, an optional [tint], a softer glow inside the edge and a thin rim.
 */
@Composable
fun Modifier.glass(shape: Shape, tint: Color = Color.Transparent): Modifier {
    // The colours are read during composition, so a theme change gives a new key to the remember
    // below.
    val colors = BrandTheme.colors
    // Remembering the builder keeps the same lambda across recompositions. drawWithCache then
    // keeps the path and the paints until the shape, colours or tint change, or the size changes.
    val build: CacheDrawScope.() -> DrawResult = remember(shape, colors, tint) {
        {
            // The outline is built for the current size and layout direction, so the rounded
            // corners and the mirroring follow the laid-out bounds.
            val path = Path()
            path.addOutline(shape.createOutline(size, layoutDirection, this))

            // An Android Paint is used because the blur needs a BlurMaskFilter, which is why the
            // strokes below are drawn on the native canvas. The blur radius is 0.7 times the
            // stroke width, so a 12dp stroke blurs by 8.4dp.
            fun blurred(colour: Color, width: Float) = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = width
                color = colour.toArgb()
                maskFilter = BlurMaskFilter(0.7f * width, BlurMaskFilter.Blur.NORMAL)
            }

            // The stroke is centred on the outline, so half of it lies outside the shape; the
            // Difference clip below keeps only that outer half and its blur.
            val around = blurred(colors.glow, 12.dp.toPx())
            // The inner glow is narrower, at 9dp with a 6.3dp blur, and uses 70% of the glow
            // colour's alpha.
            val inside = blurred(colors.glow.copy(alpha = colors.glow.alpha * 0.7f), 9.dp.toPx())
            // The sheen runs from the top-left corner to a point 30% of the way across the bottom
            // edge, so it falls mostly downward. On a 300 by 100 slab it ends at (90, 100).
            val sheen = Brush.linearGradient(
                0f to colors.glassTop,
                0.5f to colors.glassLow,
                1f to colors.surface,
                start = Offset.Zero,
                end = Offset(size.width * 0.3f, size.height),
            )
            // With no start or end given, the gradient runs from the top-left to the bottom-right
            // of the drawn area. The edge colour therefore sits at those corners and the faint
            // colour in the middle.
            val rim = Brush.linearGradient(listOf(colors.edge, colors.edgeFaint, colors.edge))
            // The layers are drawn in this order: outer glow, sheen, tint, inner glow, rim. The
            // rim comes last so that nothing covers it.
            onDrawBehind {
                // The outer glow only shows outside the shape.
                clipPath(path, clipOp = ClipOp.Difference) {
                    drawIntoCanvas { it.nativeCanvas.drawPath(path.asAndroidPath(), around) }
                }
                drawPath(path, sheen)
                // With the default transparent tint, this fill leaves the sheen unchanged.
                drawPath(path, tint)
                // The inner glow only shows inside the shape.
                clipPath(path, clipOp = ClipOp.Intersect) {
                    drawIntoCanvas { it.nativeCanvas.drawPath(path.asAndroidPath(), inside) }
                }
                // The 1.5dp rim is stroked on the outline itself, half inside and half outside.
                drawPath(path, rim, style = Stroke(1.5.dp.toPx()))
            }
        }
    }
    // Because the cache uses onDrawBehind, the glass is painted under the modified element's own
    // content.
    return drawWithCache(build)
}

/**
 * The shell of a screen: the painted backdrop behind a centred column kept
 * clear of the system bars.
 */
@Composable
fun SignalScreen(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = BrandTheme.colors
    // The Surface is transparent so the backdrop shows through. Its content colour becomes the
    // default for text inside the screen.
    Surface(
        modifier = modifier.fillMaxSize().backdrop(colors),
        color = Color.Transparent,
        contentColor = colors.text,
    ) {
        // safeDrawingPadding comes before the fixed padding, so the 20dp and 12dp are added inside
        // the system-bar insets and are not absorbed by them.
        Column(
            modifier = Modifier
                .safeDrawingPadding()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content,
        )
    }
}

/**
 * A weighted, vertically scrolling column that fills the space left in its
 * parent column.
 */
@Composable
fun ColumnScope.ScrollingBody(
    scroll: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The weight makes this column take the height left after its siblings, such as a BackBar,
    // which gives the scroll a bounded viewport. The padding comes after verticalScroll, so it
    // scrolls with the content. The column is at least the viewport's height, so the
    // CenterVertically spacing centres short content within the viewport.
    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scroll)
                .heightIn(min = maxHeight)
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content,
        )
    }
}

/**
 * The header bar over a screen body: a glass back control, the screen title
 * as a heading, and optional trailing actions.
 */
@Composable
fun BackBar(
    title: String,
    onBack: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The glass is drawn behind the icon button, giving the back control its round slab.
        IconButton(
            onClick = onBack,
            modifier = Modifier.glass(CircleShape),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.back),
                tint = BrandTheme.colors.text,
            )
        }
        // The weighted FlowRow keeps the title and the actions on one line, pushed apart by
        // SpaceBetween, while they fit. When they do not fit, the actions wrap onto a second line
        // beneath the title.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.SpaceBetween,
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // The heading semantics let screen-reader users jump to the title; the end padding
            // keeps a gap before the actions.
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .semantics { heading() },
            )
            // The inner FlowRow keeps the trailing actions together, so several of them wrap as a
            // group rather than one by one.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                trailing()
            }
        }
    }
}

/**
 * A small neutral glass tag.
 */
@Composable
fun Tag(text: String) {
    // The Surface clips to the same CircleShape that the glass paints, and it makes the muted
    // colour the default for the label.
    Surface(
        modifier = Modifier.glass(CircleShape),
        shape = CircleShape,
        color = Color.Transparent,
        contentColor = BrandTheme.colors.textMuted,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * A clear-state placeholder — a modest, centered note so an empty screen reads
 * as deliberate, not broken.
 */
@Composable
fun EmptyNote(title: String, hint: String) {
    // Both texts are emitted straight into the caller's layout, with no wrapper, so their spacing
    // and alignment come from the enclosing column, for example ScrollingBody's 16dp gaps.
    Text(
        text = title,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall,
    )
    Text(
        text = hint,
        color = BrandTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * The small reachability chip: a tone dot and a word. When [announce] is set
 * the chip is a polite live region, so a status change is spoken aloud.
 */
@Composable
fun StatusChip(status: LinkStatus, announce: Boolean = true) {
    val colors = BrandTheme.colors
    // This is an exhaustive when with no else branch, so each LinkStatus needs a branch here. For
    // example, ONLINE gives the chip_online text with the success-coloured dot.
    val (copy, dot) = when (status) {
        LinkStatus.NOT_CHECKED -> R.string.chip_not_checked to colors.textMuted
        LinkStatus.CHECKING -> R.string.chip_checking to colors.warning
        LinkStatus.ONLINE -> R.string.chip_online to colors.success
        LinkStatus.OFFLINE -> R.string.chip_offline to colors.error
        LinkStatus.SETUP_NEEDED -> R.string.chip_setup_needed to colors.warning
        LinkStatus.AI_OFF -> R.string.chip_ai_off to colors.textMuted
    }
    // `mergeDescendants` folds the dot + label into one phrase.
    val regionModifier =
        if (announce) Modifier.semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite } else Modifier
    Surface(
        modifier = Modifier.glass(CircleShape).then(regionModifier),
        shape = CircleShape,
        color = Color.Transparent,
        contentColor = colors.textMuted,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 7dp dot shows colour only and has no description, so the label alone conveys the
            // status.
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .background(dot, CircleShape),
            )
            Text(stringResource(copy), style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * A full-width glass card holding a column of content.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    padding: Dp = 20.dp,
    gap: Dp = 12.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The same 26dp corner radius is passed to both glass and the Surface shape, so the painted
    // slab and the clip line up; change both together.
    Surface(
        modifier = modifier.fillMaxWidth().glass(RoundedCornerShape(26.dp)),
        shape = RoundedCornerShape(26.dp),
        color = Color.Transparent,
        contentColor = BrandTheme.colors.text,
    ) {
        // The padding and gap parameters apply inside the slab, around and between the caller's
        // children.
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/**
 * A full-width glass card holding a row of content.
 */
@Composable
fun GlassRow(content: @Composable RowScope.() -> Unit) {
    // No padding is applied inside this row, so the children must supply their own inset from the
    // 24dp rounded edge.
    Surface(
        modifier = Modifier.fillMaxWidth().glass(RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
        contentColor = BrandTheme.colors.text,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            content = content,
        )
    }
}

/**
 * The AI-off explanation with a button to Settings. A neutral note, never an
 * error colour.
 */
@Composable
fun AiOffNote(onSettings: () -> Unit) {
    // The card uses its default 20dp padding and 12dp gap, and the button spans the card's width.
    GlassCard {
        Text(
            text = stringResource(R.string.ai_off_note),
            style = MaterialTheme.typography.bodyLarge,
        )
        GlassButton(
            text = stringResource(R.string.button_open_settings),
            onClick = onSettings,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The outcome of a disconnect, announced politely. When only the forget part
 * happened the note takes the warning tone; otherwise it uses the normal text
 * colour.
 */
@Composable
fun DisconnectNotice(result: DisconnectResult) {
    // Only ONLY_FORGOTTEN selects the partial notice; every other result gets the full disconnect
    // text.
    val notice = if (result == DisconnectResult.ONLY_FORGOTTEN) {
        R.string.notice_only_forgotten
    } else {
        R.string.notice_disconnected
    }
    // The tone is chosen by the same test as the text, so the warning colour always goes with the
    // only-forgotten notice.
    val tone =
        if (result == DisconnectResult.ONLY_FORGOTTEN)
            BrandTheme.colors.warning
        else BrandTheme.colors.text
    // As a polite live region, the notice is read out when it appears or changes, without
    // interrupting current speech.
    Text(
        text = stringResource(notice),
        color = tone,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * A glass pill button.
 */
@Composable
fun GlassButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The glass is applied after the caller's modifier and the 52dp minimum height, so it paints
    // at the button's final size. When disabled, the glass stays and only the label turns muted.
    val colors = BrandTheme.colors
    // The contained colours stay transparent so the glass reads through.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 52.dp).glass(CircleShape),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = colors.text,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = colors.textMuted,
        ),
    ) {
        // The label inherits the content colour chosen above: the normal text colour, or muted
        // when disabled.
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * The primary action of a screen — a filled, full-width pill in the primary
 * colour, so it stands apart from the glass secondaries.
 */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The glow uses the primary colour; mascotRim is only tested for presence and is never drawn.
    val colors = BrandTheme.colors
    // A soft glow in the primary colour, only when enabled and the theme has a
    // mascot rim colour. Real blur via BlurMaskFilter.
    val glow = enabled && colors.mascotRim != null
    // pillGlow is added only when glow is true, so a disabled button shows the surfaceAlt
    // container with no halo.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .then(if (glow) Modifier.pillGlow(colors.primary) else Modifier),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = colors.onPrimary,
            disabledContainerColor = colors.surfaceAlt,
            disabledContentColor = colors.textMuted,
        ),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** A soft canvas-rendered glow blurred behind a pill. */
private fun Modifier.pillGlow(color: Color): Modifier = drawBehind {
    // The paint's alpha is fixed at 0.22, whatever alpha the given colour has. The 18dp blur
    // spreads the fill outward beyond the element's bounds.
    val paint = Paint().apply {
        isAntiAlias = true
        this.color = color.copy(alpha = 0.22f).toArgb()
        maskFilter =
            BlurMaskFilter(18.dp.toPx(), BlurMaskFilter.Blur.NORMAL)
    }
    // A corner radius of half the height makes the ends fully round to match the CircleShape; a
    // 52dp-high button gets a 26dp radius.
    val radius = size.height / 2
    drawContext.canvas.nativeCanvas.drawRoundRect(
        0f,
        0f,
        size.width,
        size.height,
        radius,
        radius,
        paint,
    )
}

/**
 * The glass message input with its in-field send button.
 *
 * [whenBlank], if given, replaces the send button while the text is blank.
 */
@Composable
fun MessageBox(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    modifier: Modifier = Modifier,
    hint: Int = R.string.message_hint,
    leading: (@Composable () -> Unit)? = null,
    whenBlank: (@Composable () -> Unit)? = null,
) {
    // A null label means no counter is shown. fitsInOneMessage alone decides the error state and
    // whether the text limit allows sending.
    val countLabel = counterFor(text)
    val withinLimit = fitsInOneMessage(text)
    val colors = BrandTheme.colors
    // The text is limited before it reaches the caller, so a 25,000-character paste arrives as its
    // first 20,000 characters.
    OutlinedTextField(
        value = text,
        // A paste longer than MAX_TYPED is cut short.
        onValueChange = { onTextChange(it.take(MAX_TYPED)) },
        modifier = modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(28.dp)),
        // Lay the text out in the direction of its own content.
        textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Content),
        placeholder = {
            Text(stringResource(hint))
        },
        leadingIcon = leading,
        // The send button is dim until the message can be sent.
        trailingIcon = {
            Row(
                modifier = Modifier.padding(end = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Whitespace-only text counts as blank, so text such as three spaces still shows
                // the whenBlank content instead of send.
                if (whenBlank != null && text.isBlank()) {
                    whenBlank()
                } else {
                    // All three conditions must hold. With canSend true and "hi" within the limit,
                    // send is enabled; blank text or text over the limit disables it.
                    val enabled = canSend &&
                        withinLimit &&
                        text.isNotBlank()
                    // A disabled IconButton ignores clicks, so onSend only runs when enabled is
                    // true.
                    IconButton(
                        onClick = onSend,
                        modifier = Modifier.size(44.dp).glass(CircleShape),
                        enabled = enabled,
                    ) {
                        // The explicit tint replaces the button's own disabled colouring, so the
                        // dimming comes from the 0.4 alpha set here.
                        Icon(
                            painter = painterResource(
                                R.drawable.ic_arrow_up,
                            ),
                            contentDescription = stringResource(R.string.send),
                            tint = colors.text.copy(
                                alpha = if (enabled) 1f else 0.4f,
                            ),
                        )
                    }
                }
            }
        },
        // The counter shows only when counterFor gives one; over the limit the
        // field is in error and send is disabled.
        supportingText = countLabel?.let {
            {
                // When countLabel is null, the supporting slot is left out entirely rather than
                // showing an empty text.
                Text(it)
            }
        },
        isError = !withinLimit,
        // Grows with the message up to four lines.
        singleLine = false,
        maxLines = 4,
        shape = RoundedCornerShape(28.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = colors.text,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent,
            focusedPlaceholderColor = colors.textMuted,
            unfocusedPlaceholderColor = colors.textMuted,
        ),
    )
}
