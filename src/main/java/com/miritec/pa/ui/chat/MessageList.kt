/*
 * Draws a chat transcript as a bottom-anchored lazy list that scrolls to the newest message
 * whenever that message or its failure changes. MessageList reverses the messages for a
 * reverse-layout LazyColumn, finds the newest entry, and passes each entry to MessageItem with
 * flags for newest and live, plus a card-action factory bound to the message id. MessageItem
 * stacks the parts of one message in a fixed order: bubble, suggestion cards, offer buttons, local
 * marker, then failure text with retry or setup. Bubble, failureText and ReplyActions build those
 * parts. Only the newest item gets the live region, the copy button and the offer.
 */
package com.miritec.pa.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.chat.ChatFailure
import com.miritec.pa.chat.ChatMessage
import com.miritec.pa.chat.Role
import com.miritec.pa.chat.WaitUnit
import com.miritec.pa.chat.canRetry
import com.miritec.pa.chat.waitFor
import com.miritec.pa.ui.common.CatAvatar
import com.miritec.pa.ui.common.glass
import com.miritec.pa.ui.theme.BrandTheme

/**
 * Messages as a reading surface. Oldest at top, newest at the bottom, following the newest as it
 * arrives.
 *
 * Each reply is drawn as glass. "Kept on phone" is muted; any other failure is a warm note.
 *
 * The newest item is announced through a live region; older ones are not, so the screen reader stays
 * quiet while you read back through the transcript.
 */
@Composable
fun MessageList(
    messages: List<ChatMessage>,
    setUp: Boolean,
    aiOn: Boolean,
    onRetry: (Long) -> Unit,
    onSetUp: () -> Unit,
    liveSince: Long,
    cardActions: @Composable (messageId: Long, index: Int) -> CardActions,
    modifier: Modifier = Modifier,
    /** What this exchange made; only the newest one has it. */
    offer: OfferUi? = null,
) {
    // Remembered across recompositions so the effect below can drive the same scroll position.
    val listState = rememberLazyListState()
    // Null for an empty list, which leaves both effect keys null until the first message arrives.
    val newest = messages.lastOrNull()
    // Keyed on the newest message and on its failure, so a failure arriving on the same message
    // scrolls again.
    val follow = newest?.id
    // Keys are compared by equality, so message 42 going from (42, null) to (42, Quota) changes
    // the keys and runs the scroll again.
    val followFailure = newest?.failure
    // When a key changes, LaunchedEffect cancels any scroll animation still running and starts a
    // new one.
    LaunchedEffect(follow, followFailure) {
        // The reversed layout keeps index 0 at the bottom; scrolling there is the equivalent of
        // pinning the newest message in view.
        listState.animateScrollToItem(0)
    }

    LazyColumn(
        state = listState,
        reverseLayout = true,
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Bottom),
    ) {
        // Reversed so the screen reads top to bottom the way a transcript does. Arranging to the
        // bottom keeps a short history flush with the composer rather than floating in the middle.
        val fromNewest = messages.asReversed()
        // Items are keyed by id so they keep their state when messages are added. LazyColumn
        // rejects duplicate keys, so ids must be unique within the list.
        items(fromNewest, key = { it.id }) { entry ->
            val isNewest = entry === newest
            // isNewest uses reference identity, so only the exact last object matches, never an
            // equal copy. For live, with liveSince = 100, ids 100 and 101 are live and 99 is not.
            // The card lambda captures entry.id, so MessageItem supplies only the index.
            MessageItem(
                message = entry,
                isNewest = isNewest,
                setUp = setUp,
                aiOn = aiOn,
                onRetry = onRetry,
                onSetUp = onSetUp,
                live = entry.id >= liveSince,
                cardActions = { index -> cardActions(entry.id, index) },
                offer = if (isNewest) offer else null,
            )
        }
    }
}

/**
 * Aligns and insets one message by role, then stacks its text, suggestions, offer, local marker
 * and failure. Everything that is not Role.USER is treated as a reply.
 */
@Composable
private fun MessageItem(
    message: ChatMessage,
    isNewest: Boolean,
    setUp: Boolean,
    aiOn: Boolean,
    onRetry: (Long) -> Unit,
    onSetUp: () -> Unit,
    live: Boolean,
    cardActions: @Composable (Int) -> CardActions,
    offer: OfferUi?,
) {
    val isUser = message.role == Role.USER

    // Only the newest message speaks: a reply always, something you sent only when it failed.
    val announce = isNewest && (!isUser || message.failure != null)

    // The live region sits on the whole column, so a change to the text, the cards or the failure
    // is announced as one unit.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                // Your messages are inset from the start, replies from the end.
                start = if (isUser) 56.dp else 0.dp,
                end = if (isUser) 0.dp else 24.dp,
            )
            .then(
                if (announce) Modifier.semantics { liveRegion = LiveRegionMode.Polite }
                else Modifier
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
    ) {
        // With empty text no bubble is drawn, but suggestions, the offer and any failure still
        // render.
        if (message.text.isNotEmpty()) {
            // A reply carries the avatar beside it; what you sent stands alone.
            if (isUser) {
                Bubble(message.text, mine = true)
            } else {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The 40dp avatar plus the 8dp spacing gives the 48dp start padding used by
                    // the copy button, the offer row and the local marker, which lines them up
                    // with the reply bubble.
                    CatAvatar(size = 40.dp)
                    Bubble(message.text, mine = false)
                }
                // The copy button appears only for the newest reply that has text.
                if (isNewest) ReplyActions(message.text)
            }
        }

        // One card per suggestion, each with its own actions.
        message.suggestions.forEachIndexed { index, suggestion ->
            SuggestionCard(
                suggestion,
                live,
                cardActions(index),
            )
        }

        // Undo, delete and keep for what this reply did.
        if (offer != null) {
            // Only non-null callbacks get a button. An offer with all three null still adds an
            // empty padded row.
            Row(
                modifier = Modifier.padding(start = 48.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                offer.undo?.let { undo -> TextButton(onClick = undo) { undoLabel() } }
                offer.delete?.let { delete -> TextButton(onClick = delete) { deleteLabel() } }
                offer.keep?.let { keep -> TextButton(onClick = keep) { keepLabel() } }
            }
        }

        // Marks a reply that stayed on the phone.
        if (message.local && !isUser) {
            // Shown only for replies. A user message flagged local gets no marker.
            Text(
                text = stringResource(R.string.local_only),
                style = MaterialTheme.typography.labelSmall,
                color = BrandTheme.colors.textMuted,
                modifier = Modifier.padding(start = 48.dp),
            )
        }

        // The failure note has no 48dp inset, so it sits at the column's own edge: end for your
        // messages, start for replies.
        message.failure?.let { failure ->
            Text(
                text = failureText(failure),
                style = MaterialTheme.typography.bodyMedium,
                color = if (failure == ChatFailure.KeptOnPhone) BrandTheme.colors.textMuted
                else BrandTheme.colors.warning,
            )
            // Retry where the failure allows it; otherwise point to setup when that is what is missing.
            if (canRetry(failure, setUp, aiOn)) {
                // Passes this message's id, so the caller retries that message and not just the
                // newest one.
                TextButton(onClick = { onRetry(message.id) }) { retryLabel() }
            } else if (failure == ChatFailure.NotSetUp && aiOn) {
                // Reached only when canRetry said no. With the AI off, a NotSetUp failure shows no
                // button at all.
                TextButton(onClick = onSetUp) { setUpLabel() }
            }
        }
    }
}

/** A message drawn as glass. Your own is tinted; a reply is clear. */
@Composable
private fun Bubble(text: String, mine: Boolean) {
    val colors = BrandTheme.colors
    // Said aloud wherever this bubble is met, so the role is known before the words.
    val speaker = stringResource(if (mine) R.string.you_said else R.string.pa_said)
    // The 6dp bottom-end corner appears only on your own messages, on the side they are aligned
    // to.
    val shape = RoundedCornerShape(
        topStart = 22.dp,
        topEnd = 22.dp,
        bottomStart = 22.dp,
        bottomEnd = if (mine) 6.dp else 22.dp,
    )
    // The Surface itself stays transparent, so this tone passed to glass is the only fill:
    // surfaceAlt for yours, none for replies.
    val tone = if (mine) colors.surfaceAlt else Color.Transparent
    // mergeDescendants makes the speaker label and the selectable text a single focus stop for the
    // screen reader.
    Surface(
        shape = shape,
        color = Color.Transparent,
        contentColor = colors.text,
        modifier = Modifier
            .glass(shape, tone)
            .semantics(mergeDescendants = true) { contentDescription = speaker },
    ) {
        // Selectable, so the text can be copied.
        SelectionContainer {
            // TextDirection.Content takes the direction from the text itself, so a right-to-left
            // message lays out correctly in a left-to-right screen.
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
            )
        }
    }
}

/**
 * As a when expression it must cover every ChatFailure. Each object maps to a fixed string, and
 * only TooMany builds its text from data.
 */
@Composable
private fun failureText(failure: ChatFailure): String = when (failure) {
    ChatFailure.Unreachable -> stringResource(R.string.failure_unreachable)
    ChatFailure.AiNotAnswering -> stringResource(R.string.failure_ai_not_answering)
    ChatFailure.NotSetUp -> stringResource(R.string.failure_not_set_up)
    ChatFailure.Quota -> stringResource(R.string.failure_quota)
    ChatFailure.Blocked -> stringResource(R.string.failure_blocked)
    ChatFailure.Other -> stringResource(R.string.failure_other)
    ChatFailure.Interrupted -> stringResource(R.string.failure_interrupted)
    ChatFailure.KeptOnPhone -> stringResource(R.string.failure_kept)
    ChatFailure.AiOff -> stringResource(R.string.failure_ai_off)
    is ChatFailure.TooMany -> {
        // waitFor turns raw seconds into an amount and a unit. Its rounding is decided there, not
        // here.
        val wait = waitFor(failure.retryAfterSeconds)
        val unit = when (wait.unit) {
            WaitUnit.SECONDS -> R.plurals.wait_seconds
            WaitUnit.MINUTES -> R.plurals.wait_minutes
            WaitUnit.HOURS -> R.plurals.wait_hours
        }
        // The amount is passed twice, once to pick the plural form and once as the format
        // argument. For example, 5 minutes picks the wait_minutes form for 5, formats it with 5,
        // and the result fills failure_too_many.
        stringResource(R.string.failure_too_many, pluralStringResource(unit, wait.amount, wait.amount))
    }
}

/** Below a reply: copies its text. */
@Composable
private fun ReplyActions(text: String) {
    // The context is read during composition and used later, when the button is clicked.
    val context = LocalContext.current
    // setPrimaryClip replaces whatever the clipboard held with the full reply text under a fixed
    // label.
    IconButton(
        onClick = {
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            clipboard?.setPrimaryClip(ClipData.newPlainText("Hayz", text))
        },
        modifier = Modifier.padding(start = 48.dp),
    ) {
        copyIcon()
    }
}

/** The words on the offer, failure and copy buttons. */
@Composable
private fun undoLabel() = Text(stringResource(R.string.button_undo))

@Composable
private fun deleteLabel() = Text(stringResource(R.string.button_delete))

@Composable
private fun keepLabel() = Text(stringResource(R.string.button_keep))

@Composable
private fun retryLabel() = Text(stringResource(R.string.button_retry))

@Composable
private fun setUpLabel() = Text(stringResource(R.string.button_set_up))

@Composable
private fun copyIcon() = Icon(painterResource(R.drawable.ic_copy), contentDescription = stringResource(R.string.copy))
