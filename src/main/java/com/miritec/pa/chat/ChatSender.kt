/*
 * Turns a message list into one assistant reply as a ChatResult. It checks the AI switch and the
 * credentials, starts the API call on its own IO scope, and waits at most timeoutMs for it. A
 * NotSetUp reply is reported back through keyRejected, and any exception other than cancellation
 * becomes Failed(Other).
 */
package com.miritec.pa.chat

import com.miritec.pa.connection.Credentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/**
 * Sends one chat message to the assistant, enforcing the reply timeout and
 * never sending anything while the AI switch is off. Every failure comes back
 * as an explicit [ChatResult.Failed]; cancellation is passed on.
 */
class ChatSender(
    private val api: ChatApi,
    private val credentials: suspend () -> Credentials?,
    private val keyRejected: suspend (token: String) -> Unit,
    private val now: () -> String,
    private val newId: () -> String,
    private val aiOn: suspend () -> Boolean,
    private val timeoutMs: Long = REPLY_TIMEOUT_MS,
) {
    /** Own scope for the network call, on the IO dispatcher. */
    private val network = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun send(messages: List<ChatMessage>): ChatResult {
        return try {
            // This check comes first, so with the switch off neither the credentials nor the API
            // are touched.
            if (!aiOn()) return ChatResult.Failed(ChatFailure.AiOff)
            // A null credentials value is reported as NotSetUp without any network call.
            val creds = credentials() ?: return ChatResult.Failed(ChatFailure.NotSetUp)
            val history = historyToSend(messages)
            val createdAt = now()
            val requestId = newId()

            // The network call runs on the sender's own scope; only the wait for it
            // is bounded by the timeout.
            val call = network.async { api.send(creds.address, creds.token, history, createdAt, requestId) }

            // A ChatResult, OR null when the reply timed out.
            val result = withTimeoutOrNull(timeoutMs) {
                // On timeout only this wait is cancelled, while the call itself keeps running in
                // the network scope.
                call.await()
            } ?: ChatResult.Failed(ChatFailure.AiNotAnswering)

            // A NotSetUp reply means the key was rejected; report it.
            if (result == ChatResult.Failed(ChatFailure.NotSetUp)) keyRejected(creds.token)
            result
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled caller is not turned into Failed(Other) by
            // the catch below.
            throw e
        } catch (e: Exception) {
            ChatResult.Failed(ChatFailure.Other)
        }
    }
}

/** How long to wait for a reply before giving up. */
const val REPLY_TIMEOUT_MS: Long = 30_000L
