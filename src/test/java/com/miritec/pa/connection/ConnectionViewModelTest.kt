/*
 * Runs each job of ConnectionViewModel against a StandInServer that knows one pairing code:
 * pairing, health checks, email sign-in, disconnecting, changing address and deleting everything.
 * Before each test the saved connection is pointed at that server and only then is the view model
 * made, so it starts from that setting. Every call works in the background, so each test waits for
 * the status, progress or working flag to settle before asserting on notice, info or deleted.
 */
package com.miritec.pa.connection

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.miritec.pa.auth.SignInProgress
import com.miritec.pa.health.HealthState
import com.miritec.pa.settings.DeletedAll
import com.miritec.pa.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.firebase.StandInMail
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

/** Each job of the connection, through the view model, against the stand-in server on a free port. */
@RunWith(AndroidJUnit4::class)
class ConnectionViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInServer.start(0, "ABCD2345")
    /**
     * Set in start only after the saved connection is written, so the view model reads the
     * server's address.
     */
    private lateinit var link: ConnectionViewModel

    @Before
    fun start() {
        // The keystore is installed before the view model exists.
        AndroidKeyStoreStandIn.install()
        // The app's own stored address setting points at the stand-in; the rest starts fresh.
        runBlocking { DataStoreConnectionStore(app).update { SavedConnection(address = server.address, welcomed = true) } }
        link = ConnectionViewModel(app)
    }

    @After
    fun stop() = server.stop()

    /**
     * Pairs with the code the server was started with and waits until the link is online.
     */
    private fun pair() {
        link.setUp("ABCD2345")
        waitFor { link.status == LinkStatus.ONLINE }
    }

    @Test
    fun pairsWithTheRightCodeOnly() {
        // A wrong code gives BAD_CODE; pairing afterwards still works and counts as the first
        // connection.
        link.setUp("WRONG234")
        waitFor { link.setupProgress == SetupProgress.BAD_CODE }
        pair()
        assertEquals(SetupProgress.CONNECTED_FIRST, link.setupProgress)
    }

    @Test
    fun serverDownIsOffline() {
        // With the server gone, a check ends in OFFLINE.
        server.stop()
        link.check()
        waitFor { link.health == HealthState.OFFLINE }
    }

    @Test
    fun signsInWithAVerifiedEmailOnly() {
        // nanoTime keeps each run's address different from any account made before.
        val email = "owner${System.nanoTime()}@example.com"
        link.createAccount(email, "secret123")
        // Waiting for working to clear keeps the next sign-in from starting while account creation
        // is still running.
        waitFor { link.signIn.progress == SignInProgress.VERIFY_EMAIL && !link.signIn.working }
        link.signInWithEmail(email, "wrong-one")
        waitFor { link.signIn.progress == SignInProgress.WRONG_DETAILS }
        // Opening the link in the mail the account got.
        FirebaseAuth.getInstance().applyActionCode(StandInMail.sent.last { it.to == email }.code)
        // After the mail's code is applied, checkVerified finishes the sign-in and brings the link
        // online.
        link.checkVerified()
        waitFor { link.signIn.progress == SignInProgress.DONE_FIRST && link.status == LinkStatus.ONLINE }
    }

    @Test
    fun disconnectTellsTheServerAndForgetsTheToken() {
        pair()
        link.disconnect()
        waitFor { !link.working }
        // The server is told before the token is forgotten, and info no longer shows a set-up
        // link.
        assertEquals(DisconnectResult.SERVER_TOLD, link.notice)
        assertFalse(link.info!!.setUp)
    }

    @Test
    fun changesAddressOnlyToAValidOne() {
        pair()
        // A plain http address is refused and flagged in addressRejected.
        link.changeAddress("http://example.com")
        waitFor { !link.working }
        assertTrue(link.addressRejected)
        // An accepted address disconnects from the old server, is saved, clears the set-up flag
        // and asks for setup again.
        link.changeAddress("https://127.0.0.1:1/pa")
        waitFor { !link.working }
        assertEquals(DisconnectResult.SERVER_TOLD, link.notice)
        assertEquals("https://127.0.0.1:1/pa", link.info!!.address)
        assertFalse(link.addressRejected || link.info!!.setUp)
        assertTrue(link.setupWanted)
    }

    @Test
    fun deletesAllDataAndTheConnection() {
        pair()
        val erased = mutableListOf<String>()
        var completed = false
        // Each callback records its name and returns true, so the list shows the order the
        // deletions ran in.
        link.deleteEverything(
            deleteChats = { erased += "chats"; true },
            deleteNotes = { erased += "notes"; true },
            deleteReminders = { erased += "reminders"; true },
            deleteMemories = { erased += "memories"; true },
            onComplete = { completed = true },
        )
        waitFor { !link.working }
        assertEquals(listOf("chats", "notes", "reminders", "memories"), erased)
        assertTrue(completed)
        // DeletedAll holds the overall result and how the server was told.
        assertEquals(DeletedAll(true, DisconnectResult.SERVER_TOLD), link.deleted)
        assertFalse(link.info!!.setUp)
    }
}
