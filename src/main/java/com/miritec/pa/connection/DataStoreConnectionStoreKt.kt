/*
 * Declares the one settings DataStore per Context and the typed keys that DataStoreConnectionStore
 * reads and writes.
 */
@file:JvmName("DataStoreConnectionStoreKt")

package com.miritec.pa.connection

import android.content.Context
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate returns one shared instance, because two DataStores on one file are not allowed.
 */
internal val Context.settings by preferencesDataStore(name = "settings")

/**
 * Key names are the stored names, so renaming one orphans its saved value.
 */
internal val ADDRESS = PreferencesKeys.stringKey("server_address")
internal val SEALED_TOKEN = PreferencesKeys.stringKey("sealed_token")
internal val WELCOMED = PreferencesKeys.booleanKey("welcomed")
internal val HAS_CONNECTED = PreferencesKeys.booleanKey("has_connected")
internal val AI_ON = PreferencesKeys.booleanKey("ai_on")
internal val AI_NOTICE_SEEN = PreferencesKeys.booleanKey("ai_notice_seen")
// A missing key reads as null.
internal val VOICE_LANGUAGE = PreferencesKeys.stringKey("voice_language")
// On by default.
internal val READ_ALOUD = PreferencesKeys.booleanKey("read_aloud")
