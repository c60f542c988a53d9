/*
 * Pairs server address with token, keeping the token out of toString.
 */
package com.miritec.pa.connection

// toString redacts the token so an accidental log can't leak it.
data class Credentials(val address: String, val token: String) {
    override fun toString(): String = "Credentials(address=$address, token=hidden)"
}
