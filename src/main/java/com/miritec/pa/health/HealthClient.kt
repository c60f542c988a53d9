/*
 * Issues one direct GET to baseUrl plus /v1/health with equal connect and read timeouts, no
 * redirects and no caching. The backend counts as healthy only on a 200 whose first 256 characters
 * match OK_BODY. Each connection is disconnected in finally, and any IOException along the way
 * yields false.
 */
package com.miritec.pa.health

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

/**
 * Probes the backend's `GET /v1/health`.
 *
 * Success requires both a 200 status and a body matching [OK_BODY]; any other answer, or any
 * I/O failure, counts as unhealthy.
 */
class HealthClient(
    private val baseUrl: String,
    private val timeoutMs: Int = TIMEOUT_MS,
) {
    /** True only when the backend answers 200 with its health body. False otherwise. */
    fun isHealthy(): Boolean = try {
        // Always connect directly, bypassing any system proxy.
        val connection = URL("$baseUrl/v1/health")
            .openConnection(Proxy.NO_PROXY) as HttpURLConnection
        // The inner try disconnects even on a non-200 answer or a failed read.
        try {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // A 3xx answer therefore counts as unhealthy instead of being followed elsewhere.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            // Asks the server to close the socket so no kept-alive connection outlives the probe.
            connection.setRequestProperty("Connection", "close")

            // Reading responseCode sends the request; connection failures surface here as
            // IOException.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                false
            } else {
                // Read a bounded prefix of the body and close the reader before matching.
                val body = InputStreamReader(connection.inputStream, Charsets.UTF_8).use { readLimited(it) }
                OK_BODY.matches(body)
            }
        } finally {
            connection.disconnect()
        }
    } catch (_: IOException) {
        // UnknownHost, ConnectException, SocketTimeout, SSL*, Cleartext all derive from IOException.
        false
    }

    /**
     * Reads at most [HEALTH_BODY_MAX_CHARS] characters, so an endless response costs a bounded
     * amount of memory.
     */
    private fun readLimited(reader: Reader): String {
        val buffer = CharArray(HEALTH_BODY_MAX_CHARS)
        var read = 0
        // A single read may return fewer characters than asked, so it loops: for a body "ok", the
        // first read returns 2, the next returns -1, and 2 characters are kept.
        while (read < buffer.size) {
            val count = reader.read(buffer, read, buffer.size - read)
            if (count < 0) break
            read += count
        }
        return String(buffer, 0, read)
    }
}

/**
 * Applied separately to connecting and to each blocking read.
 */
private const val TIMEOUT_MS = 5_000

/** Upper bound on the characters read from a health response body. */
private const val HEALTH_BODY_MAX_CHARS = 256

/** The healthy body: `ok`, with any surrounding whitespace. */
private val OK_BODY = Regex("""\s*ok\s*""")
