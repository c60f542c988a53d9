/*
 * Shows the saved notes and lets the user write, change and delete them through dialogs, while the
 * notes themselves stay with the caller. The caller's NotesState drives the body: null notes show
 * a spinner, an empty list shows the cat and a hint, and anything else shows a lazy list. The
 * screen holds only which dialog is open and the text being typed, kept with rememberSaveable so
 * they survive activity recreation. Every change leaves through the onSave, onDelete and
 * onDeleteAll callbacks, each called after its dialog's state is cleared.
 */
package com.miritec.pa.ui.notes

import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.miritec.pa.notes.Note
import com.miritec.pa.notes.NoteProblem
import com.miritec.pa.notes.NotesState
import com.miritec.pa.notes.fitsInANote
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.EmptyNote
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

// How much text the note box will take in.
private const val MAX_TYPED = 10_000

// The id being edited when the note is a new one, not yet saved.
private const val NEW_NOTE = 0L

/**
 * onSave gets a null id for a new note and the note's own id for a changed one, so NEW_NOTE never
 * reaches the caller.
 */
@Composable
fun NotesScreen(
    state: NotesState,
    mood: CatMood,
    catMoves: Boolean,
    onSave: (id: Long?, text: String) -> Unit,
    onDelete: (Long) -> Unit,
    onDeleteAll: () -> Unit,
    onBack: () -> Unit
) {
    // Null means no editor is open, NEW_NOTE means a new note is being written, and any other
    // value is the id of the note being changed.
    val editing = rememberSaveable { mutableStateOf<Long?>(null) }
    // Kept here rather than inside Editor, so the typed text is saved together with the editing
    // id; opening a note copies its text in, and a new note starts it at "".
    val typed = rememberSaveable { mutableStateOf("") }

    // The note asked about is remembered by its id, not as the note itself.
    val deleting = rememberSaveable { mutableStateOf<Long?>(null) }
    // True while the delete-all question is on screen.
    val deletingAll = rememberSaveable { mutableStateOf(false) }

    // Null means the notes have not been read yet, which is different from an empty list.
    val notes = state.notes

    SignalScreen {
        BackBar(
            title = stringResource(R.string.screen_notes),
            onBack = onBack,
            trailing = {
                // Only offered when there is something to clear.
                if (!notes.isNullOrEmpty()) {
                    TextButton(onClick = { deletingAll.value = true }) {
                        Text(stringResource(R.string.button_delete_all))
                    }
                }
            }
        )

        // Shown above whichever body follows, so a problem stays visible over the list, the empty
        // note or the spinner.
        state.problem?.let { Warning(wordsFor(it)) }

        when {
            notes == null -> ScrollingBody {
                CircularProgressIndicator(modifier = Modifier.padding(vertical = 16.dp))
            }

            notes.isEmpty() -> ScrollingBody {
                CatHero(mood, moving = catMoves, size = 132.dp)
                EmptyNote(
                    title = stringResource(R.string.notes_empty_title),
                    hint = stringResource(R.string.notes_empty_hint)
                )
            }

            else -> LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keyed by the note's own id, never by its position in the list.
                items(notes, key = { it.id }) { note ->
                    NoteLine(
                        note = note,
                        onOpen = {
                            typed.value = note.text
                            editing.value = note.id
                        },
                        onDelete = { deleting.value = note.id }
                    )
                }
            }
        }

        // Clears typed before opening the editor, so text left over from an earlier edit or cancel
        // never shows up in a new note.
        GradientButton(
            text = stringResource(R.string.button_new_note),
            onClick = {
                typed.value = ""
                editing.value = NEW_NOTE
            }
        )
    }

    // A note being written or changed.
    editing.value?.let { id ->
        Editor(
            title = stringResource(
                if (id == NEW_NOTE) R.string.button_new_note else R.string.note_change
            ),
            text = typed.value,
            onTextChange = { typed.value = it },
            onSave = {
                editing.value = null
                onSave(id.takeIf { it != NEW_NOTE }, typed.value)
            },
            onCancel = { editing.value = null }
        )
    }

    // The question appears only while the remembered id still matches a note in the current list;
    // if the list is null or no longer holds that id, asked is null and no dialog is drawn, though
    // deleting keeps its value.
    val asked = notes?.firstOrNull { it.id == deleting.value }
    if (asked != null) {
        // onYes clears the remembered id before calling onDelete, so the dialog closes whatever
        // the caller then does with the list.
        Question(
            title = stringResource(R.string.delete_note_question),
            warning = stringResource(R.string.delete_note_warning),
            yes = stringResource(R.string.button_delete),
            onYes = {
                deleting.value = null
                onDelete(asked.id)
            },
            onNo = { deleting.value = null }
        )
    }

    if (deletingAll.value) {
        Question(
            title = stringResource(R.string.delete_notes_question),
            warning = stringResource(R.string.delete_notes_warning),
            yes = stringResource(R.string.button_delete_all),
            onYes = {
                deletingAll.value = false
                onDeleteAll()
            },
            onNo = { deletingAll.value = false }
        )
    }
}

/**
 * One note as a row: tapping the text opens it, and the trash button deletes it.
 */
@Composable
private fun NoteLine(
    note: Note,
    onOpen: () -> Unit,
    onDelete: () -> Unit
) {
    val colors = BrandTheme.colors

    // TalkBack names the note to delete by its first line, cut short.
    val firstLine = note.text.lineSequence().first().take(60)
    // The first line fills the label's format argument; lineSequence always yields at least one
    // line, so first() does not throw, and empty text gives an empty name, while "Buy milk\nand
    // eggs" gives "Buy milk".
    val deleteLabel = stringResource(R.string.delete_note_label, firstLine)

    // updatedAt is read as milliseconds since the epoch and shown in the device's locale with
    // date, time and a short month name.
    val saved = DateUtils.formatDateTime(
        LocalContext.current,
        note.updatedAt,
        DateUtils.FORMAT_SHOW_DATE or
            DateUtils.FORMAT_SHOW_TIME or
            DateUtils.FORMAT_ABBREV_MONTH
    )

    GlassRow {
        // The weight lets the text column take the row's width left over by the delete button, and
        // the click covers only this column, so tapping delete never also opens the note.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(
                    onClickLabel = stringResource(R.string.note_change),
                    onClick = onOpen
                )
                .padding(start = 20.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Content direction lays out each note by its own first strong character, so a
            // right-to-left note reads correctly in a left-to-right interface.
            Text(
                text = note.text,
                style = MaterialTheme.typography.bodyLarge.copy(
                    textDirection = TextDirection.Content
                ),
                // A long note is shown by its beginning on the row.
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth()
            )
            // When the note was last changed.
            Text(
                text = saved,
                style = MaterialTheme.typography.bodySmall.copy(
                    textDirection = TextDirection.Content
                ),
                color = colors.textMuted
            )
        }

        // The content description replaces the plain button word for accessibility, so each row's
        // delete button names its own note.
        TextButton(
            onClick = onDelete,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = 8.dp)
                .semantics { contentDescription = deleteLabel }
        ) { Text(stringResource(R.string.button_delete)) }
    }
}

/**
 * Type a note, or change the one that is open. A tap outside does not close it.
 */
@Composable
private fun Editor(
    title: String,
    text: String,
    onTextChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit
) {
    // Two separate limits apply: typing is cut at MAX_TYPED characters, and fitsInANote decides
    // whether the text may be saved; its result drives both the error state and the save button.
    val fits = text.fitsInANote()
    // An empty dismiss handler means neither the back key nor an outside tap closes the editor;
    // only Save or Cancel do, so typed text is not lost by accident.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                // Never more than MAX_TYPED characters.
                onValueChange = { onTextChange(it.take(MAX_TYPED)) },
                placeholder = { Text(stringResource(R.string.note_hint)) },
                supportingText = if (fits) {
                    // With no supporting text while the note fits, no line is kept under the field
                    // until the text gets too long.
                    null
                } else {
                    { Text(stringResource(R.string.note_too_long)) }
                },
                isError = !fits,
                // Laid out in the direction of its own content.
                textStyle = LocalTextStyle.current.copy(
                    textDirection = TextDirection.Content
                ),
                maxLines = 8,
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            // Nothing to save while the text is blank or too long.
            TextButton(
                onClick = onSave,
                enabled = fits && text.isNotBlank()
            ) { Text(stringResource(R.string.button_save)) }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.button_cancel)) }
        }
    )
}

/**
 * Asks before something is deleted.
 */
@Composable
private fun Question(
    title: String,
    warning: String,
    yes: String,
    onYes: () -> Unit,
    onNo: () -> Unit
) {
    // Dismissing this dialog by back key or outside tap counts as no, unlike the editor, which
    // ignores dismissal.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(title) },
        text = { Text(warning) },
        confirmButton = {
            TextButton(onClick = onYes) { Text(yes) }
        },
        dismissButton = {
            TextButton(onClick = onNo) {
                Text(stringResource(R.string.button_cancel))
            }
        }
    )
}

/**
 * Tells that the notes could not be read, saved or deleted; announced politely
 * by accessibility services.
 */
@Composable
internal fun Warning(words: Int) {
    // Takes a string resource id from wordsFor rather than ready text, and resolves it here.
    Text(
        stringResource(words),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        style = MaterialTheme.typography.bodyMedium,
        color = BrandTheme.colors.warning,
        textAlign = TextAlign.Center
    )
}

/**
 * The when has no else branch, so it compiles only while it covers every NoteProblem case; a new
 * case must be given its words here.
 */
private fun wordsFor(problem: NoteProblem) = when (problem) {
    NoteProblem.UNREADABLE -> R.string.notes_unreadable
    NoteProblem.NOT_SAVED -> R.string.notes_not_saved
    NoteProblem.NOT_DELETED -> R.string.history_not_deleted
}
