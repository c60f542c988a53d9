/*
 * Drives the chat view model through PhoneChat with typed lines and checks the exact words of each
 * local reply, plus what the reply did on the phone as the Robolectric shadows record it: clock
 * intents, torch mode, stream volume and the notes, reminders and contacts the view model holds.
 * Questions the phone asks (am or pm, what time, how long) stay pending in the view model between
 * say calls, so the next line answers them. Offers such as undo or a delete confirmation are
 * answered through tap, which returns the next message posted.
 */
package com.miritec.pa.commands

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.provider.AlarmClock
import android.provider.ContactsContract
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.Contacts
import com.miritec.pa.chat.LocalOffer
import com.miritec.pa.contacts.Lookup
import com.miritec.pa.reminders.Repeat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The commands the phone answers itself, typed into the chat. */
@RunWith(AndroidJUnit4::class)
class PhoneCommandsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own PhoneChat and
     * view model.
     */
    private val chat = PhoneChat()
    private val say = chat::say

    @Test
    fun timeAndHelp() {
        // The pattern takes a one- or two-digit hour and AM or PM, so the check passes at any time
        // of day; the apostrophe is the curly one the reply uses.
        assertTrue(Regex("It’s \\d{1,2}:\\d\\d [AP]M\\.").matches(say("what time is it")))
        assertTrue(say("help").startsWith("Things I can do on this phone"))
    }

    @Test
    fun timerAndAlarmGoToTheClockApp() {
        assertEquals("Timer for 10 minutes. Check the clock app that opened.", say("set a timer for 10 minutes"))
        // nextStartedActivity takes the oldest launch off the shadow's queue, so each call checks
        // the next intent the replies started.
        val timer = shadowOf(chat.app).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.action)
        // Ten minutes reach the clock as seconds: 10 × 60 = 600.
        assertEquals(600, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0))

        // An hour with no am or pm makes the phone ask, and the following "pm" answers that
        // question, so 7 becomes hour 19 in the alarm intent.
        assertEquals("Is that 7 am or 7 pm?", say("wake me at 7"))
        assertEquals("Alarm for 7:00 PM. Check the clock app that opened.", say("pm"))
        assertEquals(19, shadowOf(chat.app).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, 0))
    }

    @Test
    fun noteThenUndo() {
        assertEquals("Saved in your notes.", say("note buy milk"))
        assertTrue(chat.vm.offer is LocalOffer.CanUndo)
        assertEquals("Undone. The note is gone.", chat.tap { undo() })
        // The notes are refreshed first so that the check reads them after the undo.
        runBlocking { chat.vm.notes.refresh() }
        assertTrue(chat.vm.notes.state.notes!!.none { it.text == "buy milk" })
    }

    @Test
    fun reminders() {
        assertTrue(say("remind me at 6 pm tomorrow to call Mum").startsWith("Reminder set for 6:00 PM tomorrow: call Mum."))
        assertEquals("What time should I remind you?", say("remind me to call Mum"))
        // Whether 6 pm is today or tomorrow depends on when the test runs, so both are accepted;
        // DOT_MATCHES_ALL lets the trailing text run over line breaks.
        assertTrue(say("6 pm").matches(Regex("Reminder set for 6:00 PM (today|tomorrow): call Mum\\..*", RegexOption.DOT_MATCHES_ALL)))
        assertTrue(say("remind me every Monday at 9 am to pay rent").startsWith("Reminder set every Monday at 9:00 AM, starting "))
        runBlocking { chat.vm.reminders.refresh() }
        // single fails if no reminder or more than one has this text.
        assertEquals(Repeat.WEEKLY, chat.vm.reminders.state.upcoming.single { it.text == "pay rent" }.repeat)
    }

    @Test
    fun memories() {
        assertTrue(say("remember I parked on level 3").startsWith("Saved to memory: I parked on level 3"))
        assertTrue(say("what do you remember about parking").contains("• I parked on level 3"))
        assertTrue(say("remember my card 4111 1111 1111 1111").startsWith("That looks like a password or card number"))
    }

    @Test
    fun shoppingList() {
        assertEquals("Added milk and eggs to your shopping list.", say("add milk and eggs to my shopping list"))
        // Items are listed in the order they were added.
        assertEquals("Your shopping list has 2 things:\n• milk\n• eggs", say("what's on my shopping list"))
        assertEquals("Ticked milk off your shopping list.", say("tick milk off my shopping list"))
        // The ticked item still counts, so the confirmation offers to delete both.
        assertTrue(say("clear my shopping list").startsWith("Delete all 2 items on your shopping list?"))
        assertEquals("Deleted all 2.", chat.tap { answerDelete(true) })
        // An empty list is answered at once, with no confirmation asked.
        assertEquals("Your shopping list is already empty.", say("clear my shopping list"))
    }

    @Test
    fun deleteANoteAsksFirst() {
        say("note buy milk")
        // The reply quotes the matched note; answering false keeps it, so asking again shows the
        // same note, and only true deletes it.
        assertEquals("Delete this? It can’t be undone.\n• Note: buy milk", say("delete the note about milk"))
        assertEquals("Kept. Nothing was deleted.", chat.tap { answerDelete(false) })
        say("delete the note about milk")
        assertEquals("Deleted.", chat.tap { answerDelete(true) })
        assertEquals("No notes match “milk”.", say("delete the note about milk"))
    }

    @Test
    fun phoneControls() {
        // Camera "0" is given a flash so the torch command has a camera to switch.
        val cameras = chat.app.getSystemService(CameraManager::class.java)
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", flash)
        shadowOf(chat.app.getSystemService(BatteryManager::class.java)).apply {
            setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
            setIsCharging(true)
        }
        val audio = chat.app.getSystemService(AudioManager::class.java)!!

        assertEquals("Torch on.", say("torch on"))
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertEquals("Volume set to 30%.", say("set the volume to 30 percent"))
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The percentage is scaled against the stream's maximum and rounded: with a maximum of 15,
        // 15 × 0.3 = 4.5 rounds to 5.
        assertEquals(Math.round(max * 0.3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals("The battery is at 80%, and charging.", say("battery"))
    }

    @Test
    fun callShowAndNeverMind() {
        // Looking up a contact needs the read permission granted and the provider registered under
        // the contacts authority.
        shadowOf(chat.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // The call is not placed here; the reply card carries one call_contact suggestion, and
        // lookUp with the card's id and suggestion index 0 resolves it.
        assertEquals("Check who it’s for, then say or tap yes.", say("call Ali"))
        val card = chat.vm.state.messages.last()
        assertEquals("call_contact", card.suggestions.single().tool)
        val found = runBlocking { chat.vm.lookUp(card.id, 0) } as Lookup.Found
        assertEquals("+923001234567", found.contacts.single().number)

        assertEquals("Here are your notes.", say("show my notes"))
        // Asking for notes sets the screen the view model wants shown.
        assertEquals(LocalScreen.NOTES, chat.vm.wanted)

        assertEquals("For how long?", say("set a timer"))
        // "never mind" drops the pending timer question, leaving nothing pending.
        assertEquals("Okay, dropped it.", say("never mind"))
        assertNull(chat.vm.pending)
    }
}
