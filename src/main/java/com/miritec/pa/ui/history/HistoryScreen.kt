/*
 * Draws the chat history screen: a back bar with a delete-all button, optional status notes, a
 * body, and then the caller's bottom bar. The body depends on the chat list: null leaves blank
 * space, an empty list shows the cat and an empty-state note, and a non-empty list shows one row
 * per chat. Deleting takes two steps. A row's delete button or the delete-all button only records
 * the request in saveable state, and a confirmation dialog, composed after the screen content,
 * calls onDelete or onDeleteAll when confirmed. Chat titles placed inside localized sentences are
 * bidi-wrapped first.
 */
package com.miritec.pa.ui.history

import android.text.BidiFormatter
import android.text.format.DateUtils
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.chat.ChatSummary
import com.miritec.pa.chat.HistoryProblem
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.EmptyNote
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

@Composable
fun HistoryScreen(
    chats: List<ChatSummary>?,
    currentId: Long,
    waiting: Boolean,
    problem: HistoryProblem?,
    mood: CatMood,
    catMoves: Boolean,
    onOpen: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    onDeleteAll: () -> Unit,
    onBack: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // Holds the id of the chat waiting for delete confirmation, or null when no dialog is pending;
    // rememberSaveable keeps a pending dialog across configuration changes.
    var deleting by rememberSaveable { mutableStateOf<Long?>(null) }
    var deletingAll by rememberSaveable { mutableStateOf(false) }

    SignalScreen {
        BackBar(
            title = stringResource(R.string.screen_history),
            onBack = onBack,
            trailing = {
                if (!chats.isNullOrEmpty()) {
                    TextButton(onClick = { deletingAll = true }) {
                        Text(stringResource(R.string.button_delete_all))
                    }
                }
            },
        )

        // The problem note is drawn above the waiting note, so both can show at once, with the
        // warning first.
        problem?.let { Note(wordsFor(it), warning = true) }
        // The waiting note only shows when rows exist, because waiting only affects which rows can
        // be opened.
        if (waiting && !chats.isNullOrEmpty()) Note(R.string.history_waiting, warning = false)

        // A null list means nothing has loaded yet, so a weighted spacer keeps the bottom bar at
        // the bottom without flashing the empty state.
        if (chats == null) {
            Spacer(Modifier.weight(1f))
        } else if (chats.isEmpty()) {
            ScrollingBody {
                CatHero(mood, catMoves, 132.dp)
                EmptyNote(
                    title = stringResource(R.string.history_empty_title),
                    hint = stringResource(R.string.history_empty_hint),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id keeps each row's composition tied to its chat when others are
                // deleted; LazyColumn rejects duplicate keys, so ids must be unique.
                items(chats, key = { it.id }) { chat ->
                    ChatLine(
                        chat = chat,
                        canOpen = !waiting || chat.id == currentId,
                        onOpen = { onOpen(chat.id) },
                        onDelete = { deleting = chat.id },
                    )
                }
            }
        }

        bottomBar()
    }

    // The dialog finds the chat by the saved id in the current list, so it shows only while that
    // chat is still present. Clearing the id before calling onDelete closes the dialog.
    chats?.firstOrNull { it.id == deleting }?.let { chat ->
        Question(
            title = stringResource(R.string.delete_chat_question),
            warning = stringResource(R.string.delete_chat_warning, chat.title().wrapped()),
            yes = stringResource(R.string.button_delete),
            onYes = { deleting = null; onDelete(chat.id) },
            onNo = { deleting = null },
        )
    }
    if (deletingAll) {
        Question(
            title = stringResource(R.string.delete_all_question),
            warning = stringResource(R.string.delete_all_warning),
            yes = stringResource(R.string.button_delete_all),
            onYes = { deletingAll = false; onDeleteAll() },
            onNo = { deletingAll = false },
        )
    }
}

@Composable
private fun ChatLine(
    chat: ChatSummary,
    canOpen: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = BrandTheme.colors
    val title = chat.title()
    val deleteLabel = stringResource(R.string.delete_chat_label, title.wrapped())
    // Formats updatedAt, in epoch milliseconds, with the device locale, showing the date with an
    // abbreviated month and the time.
    val date = DateUtils.formatDateTime(
        LocalContext.current,
        chat.updatedAt,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_TIME,
    )

    // History is the user's history, not the app's UI: the title keeps the script the user wrote in,
    // even when that script is not the interface language. Bidi is decided by the first strong character.
    GlassRow {
        // Only the text column is the open target, so the delete button stays usable while opening
        // is disabled. When canOpen is false, clicks are off and the title turns muted.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(
                    enabled = canOpen,
                    onClickLabel = stringResource(R.string.open_chat_label),
                    onClick = onOpen,
                )
                .padding(start = 20.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = title,
                color = if (canOpen) colors.text else colors.textMuted,
                style = MaterialTheme.typography.bodyLarge.copy(
                    textDirection = TextDirection.Content,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = date,
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall.copy(
                    textDirection = TextDirection.Content,
                ),
            )
        }

        // The content description includes the chat title, so screen readers announce which chat
        // will be deleted instead of a bare button label.
        TextButton(
            onClick = onDelete,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = 8.dp)
                .semantics(mergeDescendants = false) { contentDescription = deleteLabel },
        ) {
            Text(stringResource(R.string.button_delete))
        }
    }
}

/**
 * Wraps the text in directional isolation marks, so a right-to-left title inside a left-to-right
 * sentence, or the reverse, does not reorder the text around it.
 */
private fun String.wrapped(): String = BidiFormatter.getInstance().unicodeWrap(this)

@Composable
private fun Note(
    @StringRes words: Int,
    warning: Boolean,
) {
    // A polite live region makes accessibility services announce the note when it appears or
    // changes, without interrupting current speech.
    Text(
        text = stringResource(words),
        color = if (warning) BrandTheme.colors.warning else BrandTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
}

@Composable
private fun Question(
    title: String,
    warning: String,
    yes: String,
    onYes: () -> Unit,
    onNo: () -> Unit,
) {
    // Dismissing by tapping outside or pressing back goes through onNo, the same as Cancel, so
    // only the confirm button deletes anything.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(title) },
        text = { Text(warning) },
        confirmButton = { TextButton(onClick = onYes) { Text(yes) } },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.button_cancel)) } },
    )
}

/**
 * The when covers every enum value without an else branch, so adding a HistoryProblem value will
 * not compile until it is given a string.
 */
private fun wordsFor(problem: HistoryProblem): Int = when (problem) {
    HistoryProblem.UNREADABLE -> R.string.history_unreadable
    HistoryProblem.NOT_OPENED -> R.string.history_not_opened
    HistoryProblem.NOT_DELETED -> R.string.history_not_deleted
}
