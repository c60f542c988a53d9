package com.miritec.pa.start

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.miritec.pa.MainActivity
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer
import stubs.weather.OpenMeteoStandIn

/**
 * The host's part of the start: the stand-in server on the app's default address (port 8000, or
 * -Dport), the Open-Meteo stand-in, and the device's keystore stand-in, all ready before
 * MainActivity is launched by the returned rule.
 */
object StartHost {
    private val port = System.getProperty("port")?.toIntOrNull() ?: 8000
    private val server by lazy { StandInServer.start(port, System.getProperty("code") ?: "PAIRME42") }

    val code: String get() = server.code

    fun rule(): androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity> {
        AndroidKeyStoreStandIn.install()
        println("Stand-in server on http://127.0.0.1:$port, pairing code ${server.code}")
        System.setProperty("pa.openmeteo", OpenMeteoStandIn.start().address)
        return createAndroidComposeRule<MainActivity>()
    }
}
