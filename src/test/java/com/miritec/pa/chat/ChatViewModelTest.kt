package com.miritec.pa.chat

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.AlarmClock
import android.provider.ContactsContract
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.Contacts
import com.miritec.pa.actions.ActionStatus
import com.miritec.pa.connection.ConnectionRepository
import com.miritec.pa.connection.DataStoreConnectionStore
import com.miritec.pa.connection.KeystoreBox
import com.miritec.pa.connection.SavedConnection
import com.miritec.pa.connection.ServerClient
import com.miritec.pa.contacts.Lookup
import com.miritec.pa.notes.NoteDatabase
import com.miritec.pa.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

/** The chat jobs through the view model as the app builds it, against the stand-in server. */
@RunWith(AndroidJUnit4::class)
class ChatViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val connection = ConnectionRepository(DataStoreConnectionStore(app), KeystoreBox(), ServerClient())
    private var server = StandInServer.start(0, CODE)
    private lateinit var vm: ChatViewModel

    @Before
    fun pair() {
        AndroidKeyStoreStandIn.install()
        runBlocking {
            DataStoreConnectionStore(app).update { SavedConnection(address = server.address, welcomed = true) }
            connection.setUp(CODE)
        }
        vm = ChatViewModel(app)
    }

    @After
    fun stop() = server.stop()

    /** Stops the server and starts a fresh one on the same port, which knows no token. */
    private fun restart() {
        val port = Uri.parse(server.address).port
        server.stop()
        server = StandInServer.start(port, CODE)
    }

    /** Sends [line] and gives the last message once the exchange is over. */
    private fun say(line: String): ChatMessage {
        waitFor { vm.send(line) }
        waitFor { vm.state.waitingFor == null }
        return vm.state.messages.last()
    }

    /** Answers the first card of [message] and gives its new status. */
    private fun answer(message: ChatMessage, yes: Boolean): ActionStatus {
        vm.answerSuggestion(message.id, 0, yes)
        waitFor { vm.state.suggestion(message.id, 0)?.status != ActionStatus.WAITING }
        return vm.state.suggestion(message.id, 0)!!.status
    }

    @Test
    fun sendsALineAndRetriesOnceTheServerIsUp() {
        assertEquals("You said: hello", say("hello").text)
        assertEquals("fake", vm.state.provider)

        server.stop()
        val failed = say("anyone there?")
        assertEquals(ChatFailure.Unreachable, failed.failure)
        restart()
        runBlocking { connection.setUp(CODE) }
        vm.retry(failed.id)
        waitFor { vm.state.waitingFor == null && vm.state.messages.last().role == Role.ASSISTANT }
        assertEquals("You said: anyone there?", vm.state.messages.last().text)
    }

    @Test
    fun keepsListsOpensAndDeletesChats() {
        vm.deleteAll()
        waitFor { vm.history?.isEmpty() == true }
        say("first chat")
        vm.newChat()
        assertTrue(vm.state.messages.isEmpty())
        say("second chat")
        vm.refreshHistory()
        waitFor { vm.history?.size == 2 }
        assertEquals(listOf("second chat", "first chat"), vm.history!!.map { it.title() })

        val (newer, older) = vm.history!!
        var opened = false
        vm.open(older.id) { opened = true }
        waitFor { opened }
        assertEquals("first chat", vm.state.messages.first().text)
        vm.delete(newer.id)
        waitFor { vm.history?.map { it.id } == listOf(older.id) }
        vm.deleteAll()
        waitFor { vm.history?.isEmpty() == true }
        assertTrue(vm.state.messages.isEmpty())
    }

    @Test
    fun cardsActOnThePhone() {
        val note = say("/create_note text=water the plants")
        assertEquals("create_note", note.suggestions.single().tool)
        assertTrue(note.id >= vm.liveSince)
        assertEquals(ActionStatus.DONE, answer(note, yes = true))
        assertTrue(runBlocking { NoteDatabase.of(app).notes().all() }.any { it.text == "water the plants" })

        assertEquals(ActionStatus.DONE, answer(say("/set_timer seconds=300 label=tea"), yes = true))
        val timer = shadowOf(app).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.action)
        assertEquals(300, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0))
        assertEquals(ActionStatus.DISMISSED, answer(say("/set_timer seconds=60"), yes = false))

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        for ((line, action) in listOf("/call_contact name=Ali" to Intent.ACTION_CALL, "/send_sms name=Ali body=late" to Intent.ACTION_SENDTO)) {
            val card = say(line)
            vm.find(card.id, 0)
            waitFor { vm.lookupFor(card.id, 0) != null }
            val ali = (vm.lookupFor(card.id, 0) as Lookup.Found).contacts.single()
            vm.choose(card.id, 0, ali)
            answer(card, yes = true)
            val reached = shadowOf(app).nextStartedActivity
            assertEquals(action, reached.action)
            assertTrue(reached.dataString!!.endsWith("%2B923001234567"))
        }
    }

    @Test
    fun a401ForgetsTheToken() {
        restart()
        assertEquals(ChatFailure.NotSetUp, say("hello").failure)
        assertFalse(runBlocking { connection.info().setUp })
    }

    private companion object {
        const val CODE = "ABCD2345"
    }
}
