package com.miritec.pa.start

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.miritec.pa.MainActivity
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer
import stubs.weather.OpenMeteoStandIn

/**
 * The host's part of the start: the stand-in server on the app's default address (port 8000, its
 * pairing code from -Dcode), the Open-Meteo stand-in, and the device's keystore stand-in, all ready
 * before MainActivity is launched by the returned rule. The server can be stopped and started again.
 */
object StartHost {
    private var server = StandInServer.start(8000, System.getProperty("code") ?: "PAIRME42")

    val code: String get() = server.code

    /** Stops the stand-in server, or starts it again on the same port and code. */
    fun server(on: Boolean) {
        if (on) server = server.restart() else server.stop()
    }

    fun rule(): AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> {
        AndroidKeyStoreStandIn.install()
        println("Stand-in server on ${server.address}, pairing code ${server.code}")
        System.setProperty("pa.openmeteo", OpenMeteoStandIn.start().address)
        return createAndroidComposeRule<MainActivity>()
    }
}
