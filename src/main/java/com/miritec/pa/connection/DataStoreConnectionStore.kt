/*
 * Persists SavedConnection in the settings Preferences DataStore. Both read and update decode
 * through toSaved, so their defaults agree. update rewrites every field inside one edit, which
 * gives the atomic read-modify-write.
 */
package com.miritec.pa.connection

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

class DataStoreConnectionStore(private val context: Context) : ConnectionStore {

    /**
     * first() takes the current snapshot and stops collecting; any error other than an IOException
     * still propagates.
     */
    override suspend fun read(): SavedConnection {
        // An IOException while reading falls back to empty preferences.
        val prefs = context.settings.data
            .catch { e ->
                if (e is IOException) emit(emptyPreferences()) else throw e
            }
            .first()
        return toSaved(prefs)
    }

    override suspend fun update(change: (SavedConnection) -> SavedConnection) {
        // Null fields remove their keys.
        context.settings.edit { prefs ->
            val next = change(toSaved(prefs))
            // Every non-null field is written back, so defaults decoded from missing keys, such as
            // DEFAULT_SERVER_ADDRESS, become stored values after the first update.
            prefs[ADDRESS] = next.address
            next.sealedToken?.let { prefs[SEALED_TOKEN] = it } ?: prefs.remove(SEALED_TOKEN)
            prefs[WELCOMED] = next.welcomed
            prefs[HAS_CONNECTED] = next.hasConnected
            prefs[AI_ON] = next.aiOn
            prefs[AI_NOTICE_SEEN] = next.aiNoticeSeen
            next.voiceLanguage?.let { prefs[VOICE_LANGUAGE] = it }
                ?: prefs.remove(VOICE_LANGUAGE)
            prefs[READ_ALOUD] = next.readAloud
        }
    }

    /**
     * Missing keys decode to defaults: address to DEFAULT_SERVER_ADDRESS, aiOn and readAloud to
     * true, the other flags to false, while sealedToken and voiceLanguage stay null.
     */
    internal fun toSaved(prefs: Preferences): SavedConnection = SavedConnection(
        address = prefs[ADDRESS] ?: DEFAULT_SERVER_ADDRESS,
        sealedToken = prefs[SEALED_TOKEN],
        welcomed = prefs[WELCOMED] ?: false,
        hasConnected = prefs[HAS_CONNECTED] ?: false,
        aiOn = prefs[AI_ON] ?: true,
        aiNoticeSeen = prefs[AI_NOTICE_SEEN] ?: false,
        voiceLanguage = prefs[VOICE_LANGUAGE],
        readAloud = prefs[READ_ALOUD] ?: true,
    )
}

/*
 * Declares the one settings DataStore per Context and the typed keys that DataStoreConnectionStore
 * reads and writes.
 */
/**
 * The delegate returns one shared instance, because two DataStores on one file are not allowed.
 */
internal val Context.settings by preferencesDataStore(name = "settings")

/**
 * Key names are the stored names, so renaming one orphans its saved value.
 */
internal val ADDRESS = stringPreferencesKey("server_address")
internal val SEALED_TOKEN = stringPreferencesKey("sealed_token")
internal val WELCOMED = booleanPreferencesKey("welcomed")
internal val HAS_CONNECTED = booleanPreferencesKey("has_connected")
internal val AI_ON = booleanPreferencesKey("ai_on")
internal val AI_NOTICE_SEEN = booleanPreferencesKey("ai_notice_seen")
// A missing key reads as null.
internal val VOICE_LANGUAGE = stringPreferencesKey("voice_language")
// On by default.
internal val READ_ALOUD = booleanPreferencesKey("read_aloud")
