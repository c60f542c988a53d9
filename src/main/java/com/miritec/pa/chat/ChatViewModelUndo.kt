/*
 * Reverses an earlier command according to the kind of item it touched. It then posts a local
 * reply built from whether every step succeeded.
 */
package com.miritec.pa.chat

import com.miritec.pa.commands.ItemKind
import com.miritec.pa.commands.Undo
import com.miritec.pa.commands.undoneText

/**
 * Undoes [undo]: deletes the note, reminder or memory it names, or for list items unticks them or
 * deletes them. Then adds a local reply saying whether it all went through.
 */
internal suspend fun ChatViewModel.runUndo(undo: Undo) {
    // done is true only when the single delete succeeded, or when every list step did.
    val done = when (undo.kind) {
        ItemKind.NOTE -> notes.delete(undo.id)
        ItemKind.REMINDER -> reminders.delete(undo.id)
        ItemKind.MEMORY -> memories.delete(undo.id)
        // all stops at the first item that reports failure, so the items after it are left
        // unchanged.
        ItemKind.LIST_ITEM -> // untick un-checks each item; otherwise each item is deleted
            if (undo.untick) undo.ids.all { lists.setDone(it, false) }
            else undo.ids.all { lists.delete(it) }
    }
    session.addLocalReply(undoneText(undo.kind, done, undo.untick))
}
