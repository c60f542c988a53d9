/*
 * An offer attached to one chat message, either to undo a command through its Undo or to delete
 * the listed found items.
 */
package com.miritec.pa.chat

import com.miritec.pa.commands.FoundItem
import com.miritec.pa.commands.Undo

sealed interface LocalOffer {
    val messageId: Long

    data class CanUndo(override val messageId: Long, val undo: Undo) : LocalOffer

    data class CanDelete(override val messageId: Long, val items: List<FoundItem>) : LocalOffer
}
