package com.miritec.pa.connection

/**
 * The server conversation pairing needs, as an interface. Returns the
 * bearer token on success.
 */
interface ServerApi {
    /** Pairs with a one-time code -> bearer token. */
    fun pair(address: String, code: String): PairResult

    /**
     * Signs in with an ID token -> bearer token. Default returns
     * [PairResult.Failed], so only implementations that support this path
     * need to override it.
     */
    fun signIn(address: String, idToken: String): PairResult = PairResult.Failed

    /**
     * Signs out; the server forgets this device's token. Returns whether
     * the server confirmed it.
     */
    fun unpair(address: String, token: String): Boolean
}
