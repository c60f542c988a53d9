package com.miritec.pa.brief

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.R
import com.miritec.pa.commands.PhoneChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.weather.OpenMeteoStandIn

/** Weather and the morning brief, with Open-Meteo's stand-in serving on this machine. */
@RunWith(AndroidJUnit4::class)
class WeatherAndBriefTest {
    private val openMeteo = OpenMeteoStandIn.start().also { System.setProperty("pa.openmeteo", it.address) }
    private val chat = PhoneChat()

    @After
    fun stop() {
        System.clearProperty("pa.openmeteo")
        openMeteo.stop()
    }

    @Test
    fun weatherForTheSavedCity() {
        assertEquals("For the weather, say “my weather city is” and your city.", chat.say("weather"))
        assertTrue(chat.say("my weather city is Lahore").startsWith("Weather city set to Lahore."))
        val report = chat.say("will it rain")
        assertTrue(report, Regex("In Lahore it’s -?\\d+°C and [a-z ]+\\. Today -?\\d+° to -?\\d+°, with a \\d+% chance of rain\\.").matches(report))
    }

    @Test
    fun theBriefTileNamesTodaysRemindersAndTheNewestNote() {
        chat.say("remind me in 2 minutes to stretch")
        chat.say("note pick up the parcel")
        val brief = chat.say(chat.app.getString(R.string.tool_brief_words))
        assertTrue(brief, brief.contains(Regex("reminders? today:\n• ")) && brief.contains(", stretch"))
        assertTrue(brief, brief.endsWith("Newest note: pick up the parcel"))
    }
}
