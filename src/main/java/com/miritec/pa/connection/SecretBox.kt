package com.miritec.pa.connection

/**
 * Seals text so it can live in plain files, and opens it again later.
 * Android's implementation is [KeystoreBox].
 */
interface SecretBox {
    /** Returns a form that is safe to write to disk. */
    fun seal(secret: String): String

    /** Returns the plain text, or null if it can't be opened
     *  (keys gone / unreadable). */
    fun open(sealed: String): String?
}
