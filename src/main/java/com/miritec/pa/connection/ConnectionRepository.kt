/*
 * Keeps one saved record through ConnectionStore: the server address, the sealed token and the
 * user's switches. Every method reads that record and then changes it with store.update. A token
 * is only ever written after SecretBox has sealed it, and openToken unseals it whenever it is
 * needed. Calls to the server run on Dispatchers.IO and are skipped while the AI is off. Pairing
 * and sign-in both save the token through keep, while disconnecting, changing the address and
 * forgetting everything all clear it.
 */
package com.miritec.pa.connection

import com.miritec.pa.voice.VoiceLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the address of the server and the locked connection to it. The token
 * is only ever kept sealed by [SecretBox]; the address and the sealed token
 * themselves live in [ConnectionStore].
 */
class ConnectionRepository(
    private val store: ConnectionStore,
    private val box: SecretBox,
    private val api: ServerApi,
) {

    /** What is kept, with whether a token can be opened. */
    suspend fun info(): ConnectionInfo {
        val saved = store.read()
        // setUp is true only when the sealed token can still be opened now, not just when one
        // is stored.
        return ConnectionInfo(
            address = saved.address,
            setUp = openToken(saved) != null,
            welcomed = saved.welcomed,
            aiOn = saved.aiOn,
            aiNoticeSeen = saved.aiNoticeSeen,
            voiceLanguage = VoiceLanguage.of(saved.voiceLanguage.orEmpty()),
            readAloud = saved.readAloud,
        )
    }

    /** Whether the AI is turned on. */
    suspend fun aiOn(): Boolean = store.read().aiOn

    /** Mark that the notice about the AI was seen. */
    suspend fun acceptAiNotice() {
        store.update { it.copy(aiNoticeSeen = true) }
    }

    /** Turn the AI on or off. */
    suspend fun setAi(on: Boolean) {
        store.update { it.copy(aiOn = on) }
    }

    /** Hold the language the spoken words use. */
    suspend fun setVoiceLanguage(language: VoiceLanguage) {
        store.update { it.copy(voiceLanguage = language.name) }
    }

    /** Hold whether the replies are read aloud. */
    suspend fun setReadAloud(on: Boolean) {
        store.update { it.copy(readAloud = on) }
    }

    /** Ask whether the server is there — nothing when the AI is off. */
    suspend fun checkServer(isHealthy: (String) -> Boolean): Boolean? {
        val saved = store.read()
        // Returns null rather than false, so a caller can tell "AI off" apart from "server down".
        if (!saved.aiOn) return null
        // The health check gets the saved address and runs off the calling thread.
        return withContext(Dispatchers.IO) { isHealthy(saved.address) }
    }

    /** Mark that the welcome page has been seen, to show it no more. */
    suspend fun markWelcomed() {
        store.update { it.copy(welcomed = true) }
    }

    /* -------- the way back in: the address and the locked token, kept together -------- */

    /** The address and the opened token, or nothing when no token is kept. */
    suspend fun credentials(): Credentials? {
        val saved = store.read()
        // Gives null both when no token is stored and when the stored one does not open.
        val token = openToken(saved) ?: return null
        return Credentials(address = saved.address, token = token)
    }

    /**
     * The server turned this token away. Forget it — but only the token that was
     * turned away, never a newer one that has since taken its place.
     */
    suspend fun keyRejected(token: String) {
        val saved = store.read()
        // If the token that opens now differs from the rejected one, a newer token has replaced it
        // and is kept.
        if (openToken(saved) != token) return
        // The record is read again inside update, and the token is cleared only if the sealed
        // value is still the one read above, so a token saved in between is kept.
        store.update { current ->
            if (current.sealedToken == saved.sealedToken) current.copy(sealedToken = null) else current
        }
    }

    /* -------- setting up -------- */

    /**
     * Tries the address with this code and keeps the answer when it is right.
     *
     * The code is checked its shape first and the server asked after. Whatever
     * went wrong says what it was on the answer it gives back.
     */
    suspend fun setUp(code: String): SetUpResult {
        // The code must be exactly eight characters and come back from cleanCode unchanged, so a
        // code that cleanCode would alter is refused before the server is asked.
        if (code.length != PAIRING_CODE_LENGTH || code != cleanCode(code)) return SetUpResult.BadCode

        val before = store.read()
        // Nothing is sent to the server while the AI is off.
        if (!before.aiOn) return SetUpResult.Failed

        return when (val answer = withContext(Dispatchers.IO) { api.pair(before.address, code) }) {
            is PairResult.Connected -> keep(answer.token, firstTime = !before.hasConnected)
            PairResult.BadCode -> SetUpResult.BadCode
            PairResult.Unreachable -> SetUpResult.Unreachable
            PairResult.Failed -> SetUpResult.Failed
        }
    }

    /**
     * Signs in to the address with the identity the sign-in gave and keeps the
     * token that comes back.
     *
     * It is the same keeping [setUp] does, with the sign-in standing in for the
     * code. The id token itself is never kept — only the server's own token is,
     * locked the same way the code's is.
     */
    suspend fun signIn(idToken: String): SetUpResult {
        val before = store.read()
        if (!before.aiOn) return SetUpResult.Failed

        // The answers map onto results exactly as in setUp.
        return when (val answer = withContext(Dispatchers.IO) { api.signIn(before.address, idToken) }) {
            is PairResult.Connected -> keep(answer.token, firstTime = !before.hasConnected)
            PairResult.BadCode -> SetUpResult.BadCode
            PairResult.Unreachable -> SetUpResult.Unreachable
            PairResult.Failed -> SetUpResult.Failed
        }
    }

    /**
     * Locks the token away and keeps it, marking the welcome as seen and that a
     * connection was made.
     */
    private suspend fun keep(token: String, firstTime: Boolean): SetUpResult {
        // Lock the token away first, so that nothing is kept when it cannot be locked.
        val sealed = try {
            // If sealing throws, Failed is returned before the store is touched, so no token is
            // ever written unsealed.
            withContext(Dispatchers.IO) { box.seal(token) }
        } catch (e: Exception) {
            return SetUpResult.Failed
        }

        return try {
            // Token, welcome and hasConnected are written in one update, so none of them is saved
            // without the others; a failing write gives Failed.
            store.update {
                it.copy(sealedToken = sealed, welcomed = true, hasConnected = true)
            }
            SetUpResult.Connected(firstTime)
        } catch (e: Exception) {
            SetUpResult.Failed
        }
    }

    /* -------- giving it away -------- */

    /**
     * Gives the connection away and forgets it.
     *
     * When the AI is on, the server is told first, while the token can still be
     * opened. When the server was not told, the connection is forgotten on this
     * phone only.
     */
    suspend fun disconnect(): DisconnectResult {
        val saved = store.read()
        val token = openToken(saved)
        // The server is told only when the AI is on and the token opens; unpair's Boolean decides
        // which result is returned.
        val told = if (saved.aiOn && token != null) {
            withContext(Dispatchers.IO) { api.unpair(saved.address, token) }
        } else {
            false
        }

        // The token is cleared whether or not the server was told.
        store.update { it.copy(sealedToken = null) }
        return if (told) DisconnectResult.SERVER_TOLD else DisconnectResult.ONLY_FORGOTTEN
    }

    /**
     * Points at another server, and drops the old connection when there was one.
     *
     * A changed address means the token cannot carry on to it, so the old
     * connection is given away like any other and the kept token is cleared.
     */
    suspend fun changeAddress(input: String): AddressChange {
        // Input that does not parse returns Invalid before anything is read or changed.
        val address = parseServerAddress(input) ?: return AddressChange.Invalid

        val saved = store.read()
        // The same address keeps the current token.
        if (address == saved.address) return AddressChange.Unchanged

        // The old server is told the connection is gone, while the token can
        // still open it.
        val disconnected = if (saved.sealedToken != null) disconnect() else null
        // disconnect has already cleared the token; clearing it again here covers the case where
        // no token was stored.
        store.update { it.copy(address = address, sealedToken = null) }
        return AddressChange.Changed(disconnected)
    }

    /**
     * Forgets everything that is kept about the connection.
     *
     * Like the giving away, the old server is told first. The AI switch is kept
     * and the welcome stays seen.
     */
    suspend fun forgetEverything(): DisconnectResult? {
        // This checks the stored sealed token, not whether it opens, so a token that cannot be
        // opened still goes through disconnect and ends as ONLY_FORGOTTEN.
        val disconnected = if (store.read().sealedToken != null) disconnect() else null
        store.update {
            // Every field except welcomed and aiOn falls back to the SavedConnection defaults.
            SavedConnection(welcomed = true, aiOn = it.aiOn)
        }
        return disconnected
    }

    /** Opens what is kept, when there is anything kept. */
    private suspend fun openToken(saved: SavedConnection): String? {
        // With nothing stored, null is returned without calling the box.
        val sealed = saved.sealedToken ?: return null
        return withContext(Dispatchers.IO) { box.open(sealed) }
    }
}
