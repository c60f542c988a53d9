/*
 * Finishes a delete offer by posting exactly one local chat reply built by deletedText, for a yes
 * or a no answer. Each item is sent to the delete call of the store that matches its kind, and the
 * results are counted.
 */
package com.miritec.pa.chat

import com.miritec.pa.commands.FoundItem
import com.miritec.pa.commands.ItemKind
import com.miritec.pa.commands.deletedText
import com.miritec.pa.lists.Lists
import com.miritec.pa.memory.Memories
import com.miritec.pa.notes.Notes
import com.miritec.pa.reminders.Reminders

/**
 * Yes deletes each found item from its own store and reports how many could
 * not be deleted; no deletes nothing.
 */
internal suspend fun ChatViewModel.answerDelete(yes: Boolean, items: List<FoundItem>) {
    if (!yes) {
        // A no still posts a reply, with both counts set to zero.
        session.addLocalReply(deletedText(count = 0, failed = 0))
        return
    }
    var failed = 0
    for (item in items) {
        val ok = when (item.kind) {
            ItemKind.NOTE -> notes.delete(item.id)
            ItemKind.REMINDER -> reminders.delete(item.id)
            ItemKind.MEMORY -> memories.delete(item.id)
            ItemKind.LIST_ITEM -> lists.delete(item.id)
        }
        // Any store that returns false counts as a failure, and removed is the remainder. For
        // example, 5 items with 2 failures report 3 removed and 2 failed.
        if (!ok) failed++
    }
    session.addLocalReply(deletedText(count = items.size - failed, failed = failed))
}
