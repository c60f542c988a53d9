/*
 * Shows the saved memories as a list and lets the user add, change, delete one, or delete all of
 * them, with every change reported through callbacks. The list comes from `MemoryState`: null
 * means loading, empty shows the cat and a note, and otherwise each memory gets a row. Which
 * dialog is open is kept in saveable state. A row tap sets the id and copies its text into the
 * draft. A delete tap stores the id to confirm. Each dialog clears its own state before it calls
 * the matching callback.
 */
package com.miritec.pa.ui.memory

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
import com.miritec.pa.memory.Memory
import com.miritec.pa.memory.MemoryProblem
import com.miritec.pa.memory.MemoryState
import com.miritec.pa.memory.looksSecret
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.EmptyNote
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

/**
 * Input is cut to this many characters as it is typed. The separate limit of 1,000 code points in
 * `Editor` decides whether the text can be saved.
 */
private const val MAX_TYPED = 10000
/**
 * When `editing` equals this id, the editor uses the new-memory title and passes null as the id to
 * `onSave`.
 */
private const val NEW_MEMORY = 0L

/**
 * The remembered facts, one line per memory. Each line opens for change and pairs with its own
 * delete button.
 */
@Composable
fun MemoryScreen(
    state: MemoryState,
    mood: CatMood,
    catMoves: Boolean,
    onSave: (id: Long?, text: String) -> Unit,
    onDelete: (Long) -> Unit,
    onDeleteAll: () -> Unit,
    onBack: () -> Unit,
) {
    // Key 0 means "new memory"; any other key is the memory being changed.
    var editing by rememberSaveable { mutableStateOf<Long?>(null) }
    // This is the draft text shared by the editor. It is filled from a memory when its row opens
    // and cleared when a new memory starts.
    var typed by rememberSaveable { mutableStateOf("") }
    var deleting by rememberSaveable { mutableStateOf<Long?>(null) }
    var deletingAll by rememberSaveable { mutableStateOf(false) }
    val memories = state.memories

    SignalScreen {
        BackBar(stringResource(R.string.screen_memory), onBack) {
            // "Delete all" is offered only when there is at least one memory, so both the loading
            // (null) and empty states hide it.
            if (!memories.isNullOrEmpty()) {
                TextButton(onClick = { deletingAll = true }) {
                    Text(stringResource(R.string.button_delete_all))
                }
            }
        }
        Text(
            stringResource(R.string.memory_private),
            color = BrandTheme.colors.textMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        )
        // A problem shows above the list whatever the list state, including while loading or
        // empty.
        state.problem?.let { Warning(wordsFor(it)) }
        // Null means the memories are not known yet, so only a spinner is shown. An empty list
        // gets the cat and the empty note instead.
        if (memories == null) {
            ScrollingBody { CircularProgressIndicator() }
        } else if (memories.isEmpty()) {
            ScrollingBody {
                CatHero(mood, catMoves, 132.dp)
                EmptyNote(
                    stringResource(R.string.memory_empty_title),
                    stringResource(R.string.memory_empty_hint),
                )
            }
        } else {
            // `weight(1f)` makes the list take the height left between the header and the
            // new-memory button, so that button stays on screen however long the list grows.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {
                // Keying rows by id keeps each row tied to its memory when the list changes. Lazy
                // lists require these keys to be unique.
                items(memories, key = { it.id }) { memory ->
                    MemoryLine(
                        memory = memory,
                        onOpen = {
                            editing = memory.id
                            typed = memory.text
                        },
                        onDelete = { deleting = memory.id },
                    )
                }
            }
        }
        // The draft is cleared before the editor opens, so text from an earlier edit does not
        // carry into a new memory.
        GradientButton(
            stringResource(R.string.button_new_memory),
            onClick = {
                typed = ""
                editing = NEW_MEMORY
            },
        )
    }

    // `editing` is cleared before `onSave` runs, so the dialog closes whatever the callback does.
    // A new memory is saved with a null id, and a change keeps its id.
    editing?.let { id ->
        Editor(
            title = stringResource(
                if (id == NEW_MEMORY) R.string.button_new_memory else R.string.memory_change,
            ),
            text = typed,
            onTextChange = { typed = it },
            onSave = {
                editing = null
                onSave(id.takeIf { it != NEW_MEMORY }, typed)
            },
            onCancel = { editing = null },
        )
    }

    // The confirm dialog shows only while `deleting` matches a memory in the current list. If the
    // list is null or that memory is gone, no dialog appears.
    memories?.firstOrNull { it.id == deleting }?.let { memory ->
        Question(
            title = stringResource(R.string.delete_memory_question),
            warning = stringResource(R.string.delete_memory_warning),
            yes = stringResource(R.string.button_delete),
            onYes = {
                deleting = null
                onDelete(memory.id)
            },
            onNo = { deleting = null },
        )
    }

    if (deletingAll) {
        Question(
            title = stringResource(R.string.delete_memories_question),
            warning = stringResource(R.string.delete_memories_warning),
            yes = stringResource(R.string.button_delete_all),
            onYes = {
                deletingAll = false
                onDeleteAll()
            },
            onNo = { deletingAll = false },
        )
    }
}

/**
 * This is one row: a tappable text area that opens the editor, plus a separate delete button.
 */
@Composable
private fun MemoryLine(memory: Memory, onOpen: () -> Unit, onDelete: () -> Unit) {
    // The delete button is announced with the memory's first line.
    val deleteLabel = stringResource(
        R.string.delete_memory_label,
        memory.text.lineSequence().first().take(60),
    )
    // `updatedAt` is passed to `formatDateTime` as epoch milliseconds and shown with an
    // abbreviated month plus the time, in the device locale.
    val time = DateUtils.formatDateTime(
        LocalContext.current,
        memory.updatedAt,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH,
    )
    GlassRow {
        // The line itself is the button to open the memory for change.
        Column(
            Modifier
                .weight(1f)
                .clickable(onClickLabel = stringResource(R.string.memory_change), onClick = onOpen)
                .padding(start = 20.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Long memories are cut after four lines with an ellipsis. Content text direction lets
            // right-to-left text lay out correctly.
            Text(
                memory.text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                time,
                style = MaterialTheme.typography.bodySmall.copy(textDirection = TextDirection.Content),
                color = BrandTheme.colors.textMuted,
            )
        }
        // Delete is its own button, separate from changing the text.
        TextButton(onClick = onDelete, modifier = Modifier.align(Alignment.CenterVertically).padding(end = 8.dp).semantics { contentDescription = deleteLabel }) {
            Text(
                stringResource(R.string.button_delete),
                color = BrandTheme.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Changes what the app remembers; warns when the text looks secret. */
@Composable
private fun Editor(
    title: String,
    text: String,
    onTextChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    // Trimmed code points are counted rather than chars, so an emoji counts once. For example, "
    // hi  " counts 2. Above 1,000 the save button is disabled.
    val tooLong = text.trim().codePointCount(0, text.trim().length) > 1_000
    // Secret-looking text only marks the field and shows a warning. Save still depends only on the
    // length check and the text not being blank.
    val secret = looksSecret(text)
    // The dismiss request does nothing, so tapping outside or pressing back will not throw away
    // the draft. Only Save or Cancel close the editor.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { onTextChange(it.take(MAX_TYPED)) },
                placeholder = { Text(stringResource(R.string.memory_hint)) },
                // Text direction follows the typed content.
                textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Content),
                isError = tooLong || secret,
                supportingText = when {
                    // When text is both too long and looks secret, the length message wins,
                    // because `when` takes the first match.
                    tooLong -> {{ Text(stringResource(R.string.memory_too_long)) }}
                    secret -> {{ Text(stringResource(R.string.memory_secret_warning)) }}
                    else -> null
                },
                maxLines = 8,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = onSave, enabled = !tooLong && text.isNotBlank()) {
                Text(stringResource(R.string.button_save))
            }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text(stringResource(R.string.button_cancel)) } },
    )
}

@Composable
private fun Question(title: String, warning: String, yes: String, onYes: () -> Unit, onNo: () -> Unit) {
    // Tapping outside or pressing back counts as "no", the same as Cancel.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(title) },
        text = { Text(warning) },
        confirmButton = { TextButton(onClick = onYes) { Text(yes) } },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.button_cancel)) } },
    )
}

@Composable
private fun Warning(words: Int) {
    Text(
        stringResource(words),
        color = BrandTheme.colors.warning,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).semantics {
            // A polite live region lets accessibility services announce the warning when it
            // appears or changes, without interrupting current speech.
            liveRegion = LiveRegionMode.Polite
        },
    )
}

/**
 * This maps each problem to the string resource shown by `Warning`. The `when` is exhaustive over
 * the enum, so a new problem value will not compile until it gets a branch here.
 */
private fun wordsFor(problem: MemoryProblem): Int =
    when (problem) {
        MemoryProblem.UNREADABLE -> R.string.memory_unreadable
        MemoryProblem.NOT_SAVED -> R.string.memory_not_saved
        MemoryProblem.NOT_DELETED -> R.string.history_not_deleted
    }
