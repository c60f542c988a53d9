/*
 * The hands-free switch, kept in the settings DataStore beside the connection's switches, and the
 * start of the wake listener, which follows the switch and the microphone permission.
 */
package com.miritec.pa.wake

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.miritec.pa.connection.settings
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// Off by default.
private val HANDS_FREE = booleanPreferencesKey("hands_free")

/** Whether hands-free is on, as it changes; an unreadable store reads as off. */
fun handsFree(context: Context): Flow<Boolean> = context.settings.data
    .catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
    .map { it[HANDS_FREE] ?: false }

/** Switches hands-free, then starts or stops the wake listener to match. */
suspend fun setHandsFree(context: Context, on: Boolean) {
    context.settings.edit { it[HANDS_FREE] = on }
    if (on) startWakeListener(context)?.join() else context.stopService(Intent(context, WakeService::class.java))
}

/**
 * Starts WakeService when hands-free is on and the microphone is allowed. A running service only
 * checks that its spotter runs, so this is safe on every start of the app. The job is null when
 * the microphone is not allowed.
 */
fun startWakeListener(context: Context): Job? {
    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return null
    val app = context.applicationContext
    return CoroutineScope(Dispatchers.IO).launch {
        if (handsFree(app).first()) app.startForegroundService(Intent(app, WakeService::class.java))
    }
}
