/*
 * Forwards a message list to ChatSender.send as a suspending function type.
 */
package com.miritec.pa.chat

internal class ChatSend(private val receiver: ChatSender) : suspend (List<ChatMessage>) -> ChatResult {
    override suspend fun invoke(messages: List<ChatMessage>) = receiver.send(messages)
}
