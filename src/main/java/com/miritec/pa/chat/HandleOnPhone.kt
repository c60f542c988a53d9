/*
 * Runs a local command on the phone and posts its reply to the session. It then stores pending,
 * offer and wanted, tied to the new answer message, before calling onReply.
 */
package com.miritec.pa.chat

import com.miritec.pa.commands.LocalCommand
import com.miritec.pa.commands.handle
import java.time.ZonedDateTime

internal suspend fun ChatViewModel.handleOnPhone(
    command: LocalCommand,
    now: ZonedDateTime,
    typed: String,
    onReply: (ChatMessage) -> Unit,
) {
    val reply = handle(command, now, phone)
    val added =
        session.addLocal(
            typed = typed,
            reply = reply.text,
            suggestions = listOfNotNull(reply.suggestion),
        )
    if (!added) return // the session added nothing
    // Assumes a successful addLocal appended the answer as the last message.
    val answer = state.messages.last()
    pending = reply.pending
    // An undo takes priority over a delete offer. When there is neither, any earlier offer is
    // cleared.
    offer =
        when {
            reply.undo != null -> LocalOffer.CanUndo(messageId = answer.id, undo = reply.undo)
            reply.toDelete.isNotEmpty() -> LocalOffer.CanDelete(messageId = answer.id, items = reply.toDelete)
            else -> null
        }
    wanted = reply.open
    onReply(answer)
}
