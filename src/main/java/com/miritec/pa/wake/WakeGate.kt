/*
 * Where a wake meets the app: whether the app is on screen, and a wish to listen that the app
 * answers while in view. wake() may come from the main thread or the spotter's thread; the wish is
 * Compose state, whose writes are safe from any thread. The app's listening is relayed to the
 * service, so the spotter and the recognizer never hold the microphone together.
 */
package com.miritec.pa.wake

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object WakeGate {

    /** Whether the app is on screen; a wake while it is not posts the heard notification. */
    @Volatile
    var appVisible = false
        private set

    /** A wake the app has yet to answer by listening. */
    var listenWanted by mutableStateOf(false)
        private set

    fun setAppVisible(visible: Boolean) {
        appVisible = visible
    }

    /** Asks the app to listen. */
    fun wake() {
        listenWanted = true
    }

    /** Told on the main thread when the app starts or stops listening; set by WakeService. */
    @Volatile
    internal var onAppListening: ((Boolean) -> Unit)? = null

    /** The app listens or stops, so the spotter can give up or take back the microphone. */
    fun setAppListening(listening: Boolean) {
        onAppListening?.invoke(listening)
    }

    /** The app has started listening for the wake. */
    fun listenOpened() {
        listenWanted = false
    }
}
