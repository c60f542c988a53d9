/*
 * Sends one chat exchange as an HTTP POST to the server's /v1/chat and maps every outcome to a
 * ChatResult. send encodes the body, opens and configures the connection, and always disconnects
 * it. exchange writes the body and reads the status, which is decoded with parseReply on 200 or
 * parseRefusal otherwise. readLimited bounds how much of either body is read. A timeout after
 * connecting becomes AiNotAnswering, and every other I/O error becomes Unreachable.
 */
package com.miritec.pa.chat

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL

/** Cap on a reply body, in characters. A hostile or buggy peer must not grow
 *  ours without bound, so reading stops once this many characters are in and
 *  the partial text is handed on as the reply; a truncated body does not
 *  parse, so it ends as a failure rather than an endless bubble. */
private const val MAX_REPLY_CHARS: Int = 200_000

/**
 * The real transport. Stateless and blocking: call it off the main thread.
 * Tests swap in a ChatApi. Both timeouts apply to the one HTTP call.
 */
internal class ChatClient(
    private val connectTimeoutMs: Int = 5_000,
    private val readTimeoutMs: Int = 30_000,
) : ChatApi {
    override fun send(
        address: String,
        token: String,
        turns: List<Turn>,
        clientTime: String,
        requestId: String,
    ): ChatResult {
        // The body is encoded before connecting so that its byte length, not its character count,
        // can set the fixed streaming length.
        val payload = chatRequestBody(turns, clientTime, requestId).toByteArray(Charsets.UTF_8)
        var connection: HttpURLConnection? = null
        return try {
            // The path is appended to address as-is. A malformed address throws
            // MalformedURLException, an IOException, so it ends as Unreachable.
            connection = (URL("$address/v1/chat").openConnection(Proxy.NO_PROXY)
                    as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                // Redirects are not followed, so a 3xx status reaches parseRefusal like any other
                // non-200 status.
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("Connection", "close")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
                // A fixed length, never chunked.
                setFixedLengthStreamingMode(payload.size)
            }
            // Errors raised while connecting, including a connect timeout, bypass exchange's
            // timeout handler and end as Unreachable.
            connection.connect()
            exchange(connection, payload)
        } catch (e: IOException) {
            // Refused, unreachable, or no reply at all.
            ChatResult.Failed(ChatFailure.Unreachable)
        } finally {
            // This runs on every path, including the normal return.
            connection?.disconnect()
        }
    }

    /**
     * The exchange proper, split out so opening the connection is one
     * expression and tearing it down is one place. A delivered reply or a
     * refusal is decoded, a timeout is [ChatFailure.AiNotAnswering], and an
     * undecodable reply is [ChatFailure.Other].
     */
    private fun exchange(connection: HttpURLConnection, payload: ByteArray): ChatResult {
        try { // SocketTimeoutException is an InterruptedIOException → IOException
            // Closing the stream completes the fixed-length request; a byte count other than
            // payload.size would throw here.
            connection.outputStream.use { it.write(payload) }
            val status = connection.responseCode
            // This exception is not a SocketTimeoutException, so it escapes to send and ends as
            // Unreachable.
            if (status < 0) throw IOException("no reply")
            return if (status == HttpURLConnection.HTTP_OK) {
                val reply = readLimited(connection.inputStream)
                parseReply(reply) ?: ChatResult.Failed(ChatFailure.Other)
            } else {
                // A refusal with no body passes "" to parseRefusal, so the status alone still
                // decides the failure.
                val body = connection.errorStream?.let { readLimited(it) }.orEmpty()
                ChatResult.Failed(parseRefusal(status, body))
            }
        } catch (e: SocketTimeoutException) {
            // Connected, but the reply took past the timeout.
            return ChatResult.Failed(ChatFailure.AiNotAnswering)
        }
        // Any other IOException escapes to `send`, which has one handler for
        // every blocking call.
    }

    /** Read a body up to about [MAX_REPLY_CHARS] characters. Reads a chunk at
     *  a time and stops once the cap is reached, rather than buffering the
     *  whole stream and trimming. */
    private fun readLimited(stream: InputStream): String {
        val reader = InputStreamReader(stream, Charsets.UTF_8)
        return reader.use {
            val buffer = CharArray(4096)
            val out = StringBuilder()
            // The cap is checked before each read, so the text can run up to 4095 characters past
            // it; at 199,999 one more full read brings it to 204,095.
            while (out.length < MAX_REPLY_CHARS) {
                val n = it.read(buffer)
                if (n < 0) break
                out.append(buffer, 0, n)
            }
            out.toString()
        }
    }
}
