/*
 * Draws the reminders screen from a RemindersState: a back bar, an optional problem warning, at
 * most one permission card, and then a blank body, an empty note with the cat, or a list split
 * into upcoming and past reminders. Row buttons and the back-bar action never delete anything
 * themselves. They only record what to delete in saveable state, and a confirmation dialog, drawn
 * after the screen, reads that state back. Only the dialog's confirm button calls onDelete or
 * onDeletePast, and it clears the state first so the dialog closes.
 */
package com.miritec.pa.ui.reminders

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.reminders.Reminder
import com.miritec.pa.reminders.ReminderProblem
import com.miritec.pa.reminders.RemindersState
import com.miritec.pa.reminders.repeatWords
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.EmptyNote
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme
import java.time.ZoneId

@Composable
fun RemindersScreen(
    state: RemindersState,
    canNotify: Boolean,
    onTime: Boolean,
    mood: CatMood,
    catMoves: Boolean,
    onAllowNotifications: () -> Unit,
    onAllowOnTime: () -> Unit,
    onDelete: (Long) -> Unit,
    onDeletePast: () -> Unit,
    onBack: () -> Unit,
) {
    // Id of the reminder waiting for confirmation, or null when no single-delete dialog is open;
    // rememberSaveable keeps an open question across activity recreation such as rotation.
    var deleting by rememberSaveable { mutableStateOf<Long?>(null) }
    // True while the delete-all-past question is showing; it is independent of deleting, so in
    // principle both dialogs could be requested.
    var deletingPast by rememberSaveable { mutableStateOf(false) }
    val all = state.reminders
    val upcoming = state.upcoming
    val past = state.past
    SignalScreen {
        BackBar(stringResource(R.string.screen_reminders), onBack) {
            // Delete-all is offered only when past reminders exist, because it acts on the past
            // list alone.
            if (past.isNotEmpty()) {
                TextButton(onClick = { deletingPast = true }) {
                    Text(stringResource(R.string.button_delete_all))
                }
            }
        }
        // The warning shows whatever list branch is drawn below, including the blank loading body.
        state.problem?.let { Warning(wordsFor(it)) }
        // Notifications take precedence: the exact-timing card appears only once notifications are
        // allowed, so at most one permission card is ever shown.
        if (!canNotify) {
            Permission(R.string.reminders_notifications_off, R.string.reminders_allow_notifications, onAllowNotifications)
        } else if (!onTime) {
            Permission(R.string.reminders_inexact, R.string.reminders_allow_on_time, onAllowOnTime)
        }
        when {
            // A read in progress stays blank rather than claiming the owner has no reminders.
            all == null -> ScrollingBody {}
            // An empty, non-null list means the read finished and found nothing, unlike the null
            // case above.
            all.isEmpty() -> ScrollingBody {
                CatHero(mood, moving = catMoves, size = 132.dp)
                EmptyNote(
                    title = stringResource(R.string.reminders_empty_title),
                    hint = stringResource(R.string.reminders_empty_hint),
                )
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The upcoming heading is always emitted, so a list holding only past reminders
                // still says nothing is upcoming.
                item { Heading(R.string.reminders_upcoming) }
                if (upcoming.isEmpty()) {
                    item { Muted(R.string.reminders_none_upcoming) }
                }
                // Keys are reminder ids and share one LazyColumn with the past items below, so an
                // id must not appear in both lists or Compose rejects the duplicate key.
                items(upcoming, key = { it.id }) {
                    // The label follows each reminder's own upcoming flag, not the section it sits
                    // in: cancel for a pending reminder, delete otherwise. Tapping only stores the
                    // id.
                    ReminderLine(it, if (it.upcoming) R.string.button_cancel_reminder else R.string.button_delete) { deleting = it.id }
                }
                // The past heading and its items are left out together when there are no past
                // reminders.
                if (past.isNotEmpty()) {
                    item { Heading(R.string.reminders_past) }
                    items(past, key = { it.id }) {
                        ReminderLine(it, if (it.upcoming) R.string.button_cancel_reminder else R.string.button_delete) { deleting = it.id }
                    }
                }
            }
        }
    }
    // The stored id is looked up in the current list, so if that reminder has gone or the list is
    // null, no dialog is drawn. Title and confirm label again follow the upcoming flag.
    all?.find { it.id == deleting }?.let { reminder ->
        Question(
            title = stringResource(if (reminder.upcoming) R.string.cancel_reminder_question else R.string.delete_reminder_question),
            warning = stringResource(R.string.delete_reminder_warning),
            yes = stringResource(if (reminder.upcoming) R.string.button_cancel_reminder else R.string.button_delete),
            onYes = { deleting = null; onDelete(reminder.id) },
            onNo = { deleting = null },
        )
    }
    // Confirming clears the flag first, then asks the caller to delete every past reminder at
    // once.
    if (deletingPast) {
        Question(
            title = stringResource(R.string.delete_past_reminders_question),
            warning = stringResource(R.string.delete_past_reminders_warning),
            yes = stringResource(R.string.button_delete_all),
            onYes = { deletingPast = false; onDeletePast() },
            onNo = { deletingPast = false },
        )
    }
}

@Composable
private fun ReminderLine(reminder: Reminder, button: Int, onDelete: () -> Unit) {
    // Only the first line of the text, cut to 60 characters, goes into the spoken button label; a
    // long or multi-line reminder would otherwise make the announcement unwieldy.
    val first = reminder.text.lineSequence().first().take(60)
    val announce = stringResource(R.string.reminder_action_label, stringResource(button), first)
    // reminder.at is read as epoch milliseconds and rendered in the device locale with abbreviated
    // weekday, date and time.
    val date = DateUtils.formatDateTime(
        LocalContext.current,
        reminder.at,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL,
    )
    // repeatWords gets the system zone along with the time; when it returns null the row shows
    // just the date.
    val recurrence = repeatWords(reminder.repeat, reminder.at, ZoneId.systemDefault())
    // For a repeating reminder the words get a capital first letter and the date is marked as the
    // next one, e.g. "every day" becomes "Every day · next " followed by the date.
    val displayed = if (recurrence != null) "${recurrence.replaceFirstChar { it.uppercase() }} · next $date" else date
    GlassRow {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The text's own content decides which direction it is laid out in.
            Text(
                text = reminder.text,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
            )
            Text(
                text = displayed,
                style = MaterialTheme.typography.bodySmall,
                color = BrandTheme.colors.textMuted,
            )
        }
        // The contentDescription replaces the bare button text for screen readers, so each cancel
        // or delete button names the reminder it acts on.
        TextButton(
            onClick = onDelete,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = 8.dp)
                .semantics { contentDescription = announce },
        ) { Text(stringResource(button)) }
    }
}

@Composable
private fun Permission(words: Int, button: Int, onClick: () -> Unit) {
    // A warning message with the button that asks for the missing permission; the caller passes
    // the string ids and the action.
    GlassCard {
        Text(
            text = stringResource(words),
            color = BrandTheme.colors.warning,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        )
        GlassButton(
            text = stringResource(button),
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun Heading(words: Int) {
    Text(
        text = stringResource(words),
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(top = 4.dp).semantics { heading() },
    )
}

@Composable
private fun Muted(words: Int) {
    Text(
        text = stringResource(words),
        style = MaterialTheme.typography.bodyMedium,
        color = BrandTheme.colors.textMuted,
    )
}

/**
 * Confirmation dialog shared by single and delete-all questions; tapping outside or pressing back
 * calls onNo, the same as the cancel button.
 */
@Composable
private fun Question(
    title: String,
    warning: String,
    yes: String,
    onYes: () -> Unit,
    onNo: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(title) },
        text = { Text(warning) },
        confirmButton = { TextButton(onClick = onYes) { Text(yes) } },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.button_cancel)) } },
    )
}

/**
 * A line above the reminders when they could not be read, could not be saved, or one could not be
 * deleted. Screen readers announce it politely.
 */
@Composable
private fun Warning(words: Int) {
    Text(
        text = stringResource(words),
        style = MaterialTheme.typography.bodyMedium,
        color = BrandTheme.colors.warning,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * Exhaustive over ReminderProblem, so adding a problem value will not compile until it is given a
 * message here.
 */
private fun wordsFor(problem: ReminderProblem): Int = when (problem) {
    ReminderProblem.UNREADABLE -> R.string.reminders_unreadable
    ReminderProblem.NOT_SAVED -> R.string.reminders_not_saved
    ReminderProblem.NOT_DELETED -> R.string.history_not_deleted
}
