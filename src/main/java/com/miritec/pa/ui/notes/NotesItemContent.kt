/*
 * Draws one note row of a lazy list from the item scope, index, composer and change flags. It
 * merges the caller's flags with the composer's own checks on scope and index, and skips the body
 * when nothing changed. Otherwise it reads the note at the index and remembers two callbacks. Edit
 * copies the note's text into typed and its id into editing, and delete puts the id into deleting.
 * Both callbacks are handed to NoteLine, so the owner of those states sees the writes.
 */
package com.miritec.pa.ui.notes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.miritec.pa.notes.Note

class NotesItemContent(
    private val items: List<Note>,
    private val typed: MutableState<String>,
    private val editing: MutableState<Long>,
    private val deleting: MutableState<Long>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
        override operator fun invoke(
            scope: LazyItemScope,
            index: Int,
            composer: Composer,
            changed: Int,
        ) {
            sourceInformation(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
            // Mark which of the scope and index have changed since the last composition.
            var dirty = changed
            // When the caller has not already settled the scope bits, the composer is asked: 4
            // marks a changed scope, 2 an unchanged one.
            if (changed and 6 == 0) {
                dirty = dirty or (if (composer.changed(scope)) 4 else 2)
            }
            // The index gets the same check, with 32 for changed and 16 for unchanged.
            if (changed and 0x30 == 0) {
                dirty = dirty or (if (composer.changed(index)) 32 else 16)
            }
            // Example: dirty with bits 2, 16 and 128 set and bit 1 clear masks to 146, so the
            // first argument is false and the composer may skip. Any other combination makes it
            // true.
            if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)")
                }
                // The index must lie within items, because an out-of-range index throws here.
                val note = items[index]
                val noteChanged = dirty and 0xe
                composer.startReplaceGroup(-1491657642)
                sourceInformation(composer, "CN(note)*92@3905L119,96@4061L22,90@3832L274:NotesScreen.kt#b0evdq")
                sourceInformationMarkerStart(composer, 1614452178, "CC(remember):NotesScreen.kt#9igjgp")
                // The edit lambda is rebuilt when typed, editing or the note instance changed, or
                // when the slot is still empty on first composition. Otherwise the stored lambda
                // is reused, so NoteLine gets the same callback.
                val editInvalid = composer.changed(typed) or
                        ((noteChanged and 0x70 xor 0x30) > 32 && composer.changedInstance(note) || (noteChanged and 0x30) == 32) or
                        composer.changed(editing)
                var onEdit = composer.rememberedValue()
                if (editInvalid || onEdit === Composer.Empty) {
                    val created: () -> Unit = { typed.value = note.text; editing.value = note.id }
                    composer.updateRememberedValue(created)
                    onEdit = created
                }
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerStart(composer, 1614457073, "CC(remember):NotesScreen.kt#9igjgp")
                // Remembered slots are read by position, so the edit and delete blocks must keep
                // this order.
                val deleteInvalid = composer.changed(deleting) or
                        ((noteChanged and 0x70 xor 0x30) > 32 && composer.changedInstance(note) || (noteChanged and 0x30) == 32)
                var onDelete = composer.rememberedValue()
                if (deleteInvalid || onDelete === Composer.Empty) {
                    val created: () -> Unit = { deleting.value = note.id }
                    composer.updateRememberedValue(created)
                    onDelete = created
                }
                sourceInformationMarkerEnd(composer)
                @Suppress("UNCHECKED_CAST")
                NoteLine(
                    note,
                    onEdit as () -> Unit,
                    onDelete as () -> Unit,
                    composer,
                    Note.`$stable` or (noteChanged shr 3 and 0xe),
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Nothing changed, so the output already recorded for this group is kept
                // unchanged.
                composer.skipToGroupEnd()
            }
        }
    }
