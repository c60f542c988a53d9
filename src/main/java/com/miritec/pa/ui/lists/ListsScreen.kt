/*
 * Shows the saved lists and, once one is opened, its items with a tick and a remove button, a box
 * to add an item, and buttons to clear the done items or delete the whole list. The lists stay
 * with the caller: the ListsState drives the body, and every change leaves through a callback. The
 * screen keeps only which list is open, which dialog is showing and the text being typed.
 */
package com.miritec.pa.ui.lists

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.lists.ListItem
import com.miritec.pa.lists.ListProblem
import com.miritec.pa.lists.ListsState
import com.miritec.pa.lists.usableListItem
import com.miritec.pa.lists.usableListName
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.notes.Warning
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.EmptyNote
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

/**
 * The lists, or the items of the open one. A new list is made by naming it and giving it its
 * first item, because a list exists only while it holds items.
 */
@Composable
fun ListsScreen(
    state: ListsState,
    mood: CatMood,
    catMoves: Boolean,
    onAdd: (list: String, text: String) -> Unit,
    onSetDone: (id: Long, done: Boolean) -> Unit,
    onDelete: (Long) -> Unit,
    onClearDone: (list: String) -> Unit,
    onDeleteList: (list: String) -> Unit,
    onBack: () -> Unit
) {
    // The name of the open list, or null while the lists themselves are shown.
    var open by rememberSaveable { mutableStateOf<String?>(null) }
    // The text in the item box. The open list's add box and the new-list dialog's first-item box
    // both use it, so it is reset to empty whenever a list is opened or the dialog starts;
    // rememberSaveable keeps it across configuration changes.
    var typed by rememberSaveable { mutableStateOf("") }
    // The new-list dialog and its name box.
    var naming by rememberSaveable { mutableStateOf(false) }
    // The text in the new-list dialog's name box, emptied each time New list is pressed.
    var name by rememberSaveable { mutableStateOf("") }
    // Whether the delete-list confirmation is asked for; the dialog below also needs a list to be
    // open before it shows.
    var deletingList by rememberSaveable { mutableStateOf(false) }

    // Back closes the open list before it leaves the screen.
    BackHandler(enabled = open != null) { open = null }

    // The body shows one of two views, chosen by whether a list is open.
    SignalScreen {
        // Copied to a local so the branch can smart-cast it to non-null, which the delegated
        // property does not allow, and so the lambdas below capture one name.
        val list = open
        if (list == null) {
            BackBar(stringResource(R.string.screen_lists), onBack)
            Text(
                stringResource(R.string.lists_note),
                color = BrandTheme.colors.textMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // A problem is shown above the lists, with wordsFor turning it into a string resource.
            state.problem?.let { Warning(wordsFor(it)) }
            when {
                // This is checked before the names, so a load still in progress shows the spinner
                // and not the empty note.
                state.items == null -> ScrollingBody { CircularProgressIndicator() }
                // Once loaded with no names, the cat and the empty-lists note take the list's
                // place.
                state.names.isEmpty() -> ScrollingBody {
                    CatHero(mood, catMoves, 132.dp)
                    EmptyNote(
                        stringResource(R.string.lists_empty_title),
                        stringResource(R.string.lists_empty_hint),
                    )
                }
                else -> LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Rows are keyed by name, so each name must appear only once in state.names; a
                    // repeated key makes LazyColumn throw.
                    items(state.names, key = { it }) { listName ->
                        GlassRow {
                            // Tapping a name clears typed before opening the list, so nothing
                            // half-typed elsewhere shows up in its add box.
                            Text(
                                listName,
                                Modifier
                                    .weight(1f)
                                    .clickable { typed = ""; open = listName }
                                    .padding(horizontal = 20.dp, vertical = 16.dp),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            }
            // This sits outside the when, so New list is offered while loading and when empty as
            // well; it clears both boxes before the dialog shows.
            GradientButton(
                text = stringResource(R.string.button_new_list),
                onClick = { name = ""; typed = ""; naming = true },
            )
        } else {
            // The items are read from the state on each composition, so a change shows only once
            // the caller passes an updated ListsState.
            val items = state.itemsOf(list)
            // The bar's back arrow closes the list, as the system back does through BackHandler.
            BackBar(list, { open = null }) {
                // Clear done is offered only while at least one item is ticked.
                if (items.any { it.done }) {
                    TextButton(onClick = { onClearDone(list) }) {
                        Text(stringResource(R.string.button_clear_done))
                    }
                }
                // This only raises the confirmation; the list is deleted from that dialog.
                TextButton(onClick = { deletingList = true }) {
                    Text(stringResource(R.string.button_delete_list))
                }
            }
            // The same problem warning also shows inside an open list.
            state.problem?.let { Warning(wordsFor(it)) }
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed by item id, so ticking or removing one row leaves the other rows' state in
                // place; ids must be unique.
                items(items, key = { it.id }) { item ->
                    ItemLine(item, { onSetDone(item.id, it) }, { onDelete(item.id) })
                }
            }
            // Adds to the open list; a blank or too long item cannot be added.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Single-line box for a new item in the open list.
                OutlinedTextField(
                    value = typed,
                    onValueChange = { typed = it },
                    placeholder = { Text(stringResource(R.string.list_item_hint)) },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // The button is on only while usableListItem accepts the text. onAdd gets the text
                // as typed, and the box is cleared right after.
                GlassButton(
                    text = stringResource(R.string.button_add),
                    onClick = { onAdd(list, typed); typed = "" },
                    enabled = usableListItem(typed) != null,
                )
            }
        }
    }

    if (naming) {
        // The name is normalised the way the lists store it, so the list opened after adding is
        // the one the item went to.
        val usableName = usableListName(name)
        // Confirm needs both a usable name and a usable first item, since a list exists only while
        // it holds items. It passes the raw name and text to onAdd, clears typed, then opens the
        // list under its normalised name. Dismiss only hides the dialog.
        AlertDialog(
            onDismissRequest = { naming = false },
            title = { Text(stringResource(R.string.button_new_list)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The new list's name.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        placeholder = { Text(stringResource(R.string.list_name_hint)) },
                        singleLine = true,
                    )
                    // The first item shares typed with the add box. That causes no clash because
                    // the dialog opens only from the names view.
                    OutlinedTextField(
                        value = typed,
                        onValueChange = { typed = it },
                        placeholder = { Text(stringResource(R.string.list_item_hint)) },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        naming = false
                        onAdd(name, typed)
                        typed = ""
                        open = usableName
                    },
                    enabled = usableName != null && usableListItem(typed) != null,
                ) { Text(stringResource(R.string.button_add)) }
            },
            dismissButton = {
                TextButton(onClick = { naming = false }) { Text(stringResource(R.string.button_cancel)) }
            },
        )
    }

    // Held in a local so the confirm lambda still has the name after it sets open to null, and can
    // pass it to onDeleteList.
    val asked = open
    // The dialog shows only while the flag is set and a list is open.
    if (deletingList && asked != null) {
        // The list's name is put into both the question and the warning.
        AlertDialog(
            onDismissRequest = { deletingList = false },
            title = { Text(stringResource(R.string.delete_list_question, asked)) },
            text = { Text(stringResource(R.string.delete_list_warning, asked)) },
            confirmButton = {
                TextButton(onClick = {
                    deletingList = false
                    open = null
                    onDeleteList(asked)
                }) { Text(stringResource(R.string.button_delete_list)) }
            },
            dismissButton = {
                TextButton(onClick = { deletingList = false }) { Text(stringResource(R.string.button_cancel)) }
            },
        )
    }
}

/** One item: the tick marks it done or not done again, the button removes it. */
@Composable
private fun ItemLine(item: ListItem, onDone: (Boolean) -> Unit, onDelete: () -> Unit) {
    // A spoken state for the tick, chosen by done or open and formatted with the item's text.
    val state = stringResource(if (item.done) R.string.list_item_done else R.string.list_item_open, item.text)
    GlassRow {
        Row(
            Modifier.weight(1f).padding(start = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tick hands its new checked value to onDone, which the screen turns into
            // onSetDone with this item's id.
            Checkbox(
                checked = item.done,
                onCheckedChange = onDone,
                modifier = Modifier.semantics {
                    // Screen readers hear the item's text as the tick's label and the done-or-open
                    // string as its state.
                    contentDescription = item.text
                    stateDescription = state
                },
            )
            // Done items are drawn muted and struck through; open items use the normal text colour
            // and no decoration.
            Text(
                item.text,
                Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color = if (item.done) BrandTheme.colors.textMuted else BrandTheme.colors.text,
                textDecoration = if (item.done) TextDecoration.LineThrough else null,
            )
            // Removes the item at once, with no confirmation, unlike deleting a whole list.
            TextButton(onClick = onDelete) { Text(stringResource(R.string.button_delete)) }
        }
    }
}

/**
 * Maps each ListProblem to the string resource of its warning. The when covers every value with no
 * else branch, so a new ListProblem value needs a branch here.
 */
private fun wordsFor(problem: ListProblem) = when (problem) {
    ListProblem.UNREADABLE -> R.string.lists_unreadable
    ListProblem.NOT_SAVED -> R.string.lists_not_saved
    // A failed delete is reported with the lists_not_changed message.
    ListProblem.NOT_DELETED -> R.string.lists_not_changed
}
