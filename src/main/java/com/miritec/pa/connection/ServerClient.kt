/*
 * Sends the three pairing requests to a server address and maps each HTTP reply to a result. pair
 * and signIn build a small JSON body, pass it through post, and turn the status and reply text
 * into a PairResult, while unpair only needs a yes or no. post opens one connection per call and
 * always disconnects it, so calls share no state. Any IOException it throws becomes Unreachable or
 * false in the caller.
 */
package com.miritec.pa.connection

import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

/**
 * Talks to the server's pairing routes: `POST /v1/pair`, `POST /v1/auth/firebase` and `POST /v1/unpair`.
 * A successful pairing or sign-in answers with a token body; 401 is reported as [PairResult.BadCode], any
 * other status as [PairResult.Failed], and an I/O failure as [PairResult.Unreachable].
 */
class ServerClient(private val timeoutMs: Int = 10_000) : ServerApi {

    override fun pair(address: String, code: String): PairResult =
        try {
            // The code is escaped so it cannot end the JSON string early.
            val escaped = code.replace("\\", "\\\\").replace("\"", "\\\"")
            post("$address/v1/pair", """{"code":"$escaped"}""", null) { status, body ->
                when (status) {
                    // A 200 whose body does not wholly match TOKEN_BODY still counts as Failed, so
                    // only a reply in the expected shape yields a token, taken from its first
                    // group.
                    200 -> TOKEN_BODY.matchEntire(body)
                        ?.let { PairResult.Connected(it.groupValues[1]) } ?: PairResult.Failed
                    401 -> PairResult.BadCode
                    else -> PairResult.Failed
                }
            }
        } catch (e: IOException) {
            // A malformed address makes URL throw MalformedURLException, which is an IOException,
            // so it also ends up here as Unreachable.
            PairResult.Unreachable
        }

    override fun signIn(address: String, idToken: String): PairResult {
        // Oversized or malformed ID tokens are rejected before anything is sent.
        if (idToken.length > 4096 || !ID_TOKEN.matches(idToken)) return PairResult.Failed
        return try {
            // The ID token goes into the JSON as is, so the length and ID_TOKEN check above must
            // come first.
            post("$address/v1/auth/firebase", """{"id_token":"$idToken"}""", null) { status, body ->
                when (status) {
                    200 -> TOKEN_BODY.matchEntire(body)
                        ?.let { PairResult.Connected(it.groupValues[1]) } ?: PairResult.Failed
                    401 -> PairResult.BadCode
                    else -> PairResult.Failed
                }
            }
        } catch (e: IOException) {
            PairResult.Unreachable
        }
    }

    override fun unpair(address: String, token: String): Boolean =
        try {
            // The body is empty and sent with a fixed length of zero, and the token travels only
            // in the Authorization header.
            post("$address/v1/unpair", "", token) { status, _ ->
                // 401 counts as unpaired too.
                status == 200 || status == 401
            }
        } catch (e: IOException) {
            // Any I/O failure reports false, the same as a rejected status such as 500.
            false
        }

    /**
     * Sends one POST on a fresh, non-redirecting, uncached connection that is closed afterwards, and hands the
     * status and the start of a 200 reply to [read].
     */
    private fun <T> post(
        url: String, body: String, token: String?,
        read: (status: Int, body: String) -> T,
    ): T {
        // Proxy.NO_PROXY makes the connection go direct even when a system proxy is configured.
        val connection = URL(url).openConnection(Proxy.NO_PROXY) as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Connection", "close")
            // Content-Type is sent even when the body is empty (unpair).
            connection.setRequestProperty("Content-Type", "application/json")
            if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")

            connection.doOutput = true
            val payload = body.toByteArray()
            // The body's length is known up front, so it is declared instead of streaming it chunked.
            connection.setFixedLengthStreamingMode(payload.size)
            connection.outputStream.use { it.write(payload) }

            // Reading responseCode is what sends the request and waits for the reply, bounded by
            // readTimeout.
            val status = connection.responseCode
            // Only a 200 reply is read, and at most its first 512 characters.
            val response = if (status == 200) {
                InputStreamReader(connection.inputStream, Charsets.UTF_8).use { reader ->
                    val buf = CharArray(512)
                    var filled = 0
                    // A read may return fewer characters than asked for, so the loop keeps filling
                    // until 512 are read or the stream ends; for example, reads of 300 and then
                    // 212 fill the buffer and stop.
                    while (filled < buf.size) {
                        val n = reader.read(buf, filled, buf.size - filled)
                        if (n < 0) break
                        filled += n
                    }
                    String(buf, 0, filled)
                }
            } else ""
            // If read throws, the finally block still disconnects.
            return read(status, response)
        } finally {
            connection.disconnect()
        }
    }

}

/** The whole reply of a pairing or sign-in: `{"token":"…"}`; group 1 is the bearer token. */
private val TOKEN_BODY = Regex("""\s*\{\s*"token"\s*:\s*"([A-Za-z0-9._~+/=-]{16,256})"\s*}\s*""")

/** A Firebase ID token is a JWT: three Base64url parts joined by dots, so it holds no `"` or `\`. */
private val ID_TOKEN = Regex("""[A-Za-z0-9_-]+\.[A-Za-z0-9_-]+\.[A-Za-z0-9_-]+""")
