package com.miritec.pa.heard

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context

/**
 * Whether messages from other apps are heard, and from which apps (package names). Kept in a
 * private preferences file; the messages themselves wait in [HeardStore].
 */
class HeardSettings(context: Context) {
    private val context = context.applicationContext
    private val saved = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    var on: Boolean
        get() = saved.getBoolean(KEY_ON, false)
        set(value) = saved.edit().putBoolean(KEY_ON, value).apply()

    var apps: Set<String>
        get() = saved.getStringSet(KEY_APPS, null)?.toSet() ?: emptySet()
        set(value) = saved.edit().putStringSet(KEY_APPS, value).apply()

    /** Whether the user has given [HeardListener] notification access. */
    fun accessAllowed(): Boolean = context.getSystemService(NotificationManager::class.java)!!
        .isNotificationListenerAccessGranted(ComponentName(context, HeardListener::class.java))

    /** The waiting messages, taken out of the inbox; [HeardMessages.Off] while the switch is off. */
    fun take(): HeardMessages =
        if (!on) HeardMessages.Off else HeardMessages.Found(HeardStore.inbox.take())

    /** Switches off, forgets the picked apps and drops what is waiting. */
    fun forget() {
        saved.edit().clear().apply()
        HeardStore.inbox.clear()
    }
}

private const val FILE = "heard"
private const val KEY_ON = "on"
private const val KEY_APPS = "apps"
