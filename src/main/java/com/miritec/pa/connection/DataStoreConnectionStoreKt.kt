/*
 * Declares the one settings DataStore per Context and the typed keys that DataStoreConnectionStore
 * reads and writes.
 */
@file:JvmName("DataStoreConnectionStoreKt")

package com.miritec.pa.connection

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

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
