/*
 * Hands notifications to HeardListener as if the WHATSAPP package had posted them, then checks
 * HeardStore's inbox and what the chat answers. HeardSettings limits listening to the picked apps
 * and to the on switch; with it on, a message is stored until "read my messages" reads it and
 * empties the inbox.
 */
package com.miritec.pa.heard

import android.app.Notification
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.commands.LocalScreen
import com.miritec.pa.commands.PhoneChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Messages other apps post, heard by the listener and read out in the chat. */
@RunWith(AndroidJUnit4::class)
class HeardMessagesTest {
    private val chat = PhoneChat()
    /**
     * Only the WHATSAPP package is picked; each test sets the on switch itself.
     */
    private val settings = HeardSettings(chat.app).apply { apps = setOf(WHATSAPP) }

    /**
     * The sender goes in the title and the message in the text; the listener is created by
     * Robolectric and its callback is called directly.
     */
    private fun post(from: String, text: String) {
        val note = Notification.Builder(chat.app, "chats").setContentTitle(from).setContentText(text).build()
        Robolectric.setupService(HeardListener::class.java).onNotificationPosted(
            StatusBarNotification(WHATSAPP, WHATSAPP, 1, null, 0, 0, 0, note, Process.myUserHandle(), 0L),
        )
    }

    @Test
    fun readMyMessagesReadsThePickedAppsAndEmptiesTheInbox() {
        // The package is installed with a label so the reply can name the app by it.
        shadowOf(chat.app.packageManager).installPackage(PackageInfo().apply {
            packageName = WHATSAPP
            applicationInfo = ApplicationInfo().apply { packageName = WHATSAPP; nonLocalizedLabel = "WhatsApp" }
        })
        settings.on = true
        post("Ali", "Running late")
        assertEquals(1, HeardStore.inbox.count())
        assertTrue(chat.say("read my messages").startsWith("1 new message:\n• Ali on WhatsApp: Running late\n"))
        // Reading the messages out empties the inbox.
        assertEquals(0, HeardStore.inbox.count())
    }

    @Test
    fun withTheSwitchOffNothingIsHeard() {
        settings.on = false
        post("Ali", "Running late")
        // With the switch off the message is dropped, and the reply sends the person to the
        // messages screen.
        assertEquals(0, HeardStore.inbox.count())
        assertTrue(chat.say("what did I miss").startsWith("Reading messages is off."))
        assertEquals(LocalScreen.MESSAGES, chat.vm.wanted)
    }

    private companion object {
        const val WHATSAPP = "com.whatsapp"
    }
}
