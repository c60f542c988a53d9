package com.miritec.pa.connection

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

// Loopback address of a locally run server.
const val LOCAL_SERVER_ADDRESS = "http://127.0.0.1:8000"

// The default address, falling back to the loopback address when it
// doesn't parse.
val DEFAULT_SERVER_ADDRESS: String =
    parseServerAddress("") ?: LOCAL_SERVER_ADDRESS

/**
 * Normalises what the owner typed as the server address.
 *
 * Accepted: `https://host[:port][/path]`, or plain `http` only for the
 * one allowed host. Returns the clean base (scheme + host + port + path
 * minus trailing slashes), or null when the text is not such an address.
 * Userinfo, query and fragment are rejected, ports are range-checked, and
 * unparseable input gives null, never an exception.
 */
fun parseServerAddress(input: String): String? {
    val uri = try { URI(input.trim()) } catch (e: URISyntaxException) { return null }
    val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
    val host = uri.host ?: return null
    val plainHttpAllowed = scheme == "http" && host == ""
    // Exactly https, or plain http to the allowed host. URIs carrying any
    // userinfo, query or fragment are rejected outright, never stripped.
    if ((scheme != "https" && !plainHttpAllowed) ||
        uri.rawUserInfo != null || uri.rawQuery != null || uri.rawFragment != null
    ) return null
    // No port is fine (default port); an explicit one needs 1..65535.
    if (uri.port != -1 && uri.port !in 1..65535) return null
    val port = if (uri.port == -1) "" else ":${uri.port}"
    val path = uri.rawPath.orEmpty().trimEnd('/')
    return "$scheme://$host$port$path"
}
