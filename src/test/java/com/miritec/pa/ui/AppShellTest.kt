package com.miritec.pa.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.MainActivity
import com.miritec.pa.R
import com.miritec.pa.connection.DataStoreConnectionStore
import com.miritec.pa.connection.SavedConnection
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

/** The app shell through MainActivity: Home, the bottom bar, back, the Tools tiles and the photo question. */
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    /**
     * The rule is empty, so nothing starts before launch has saved the connection.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var server: StandInServer? = null
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launch(saved: SavedConnection) {
        AndroidKeyStoreStandIn.install()
        runBlocking { DataStoreConnectionStore(app).update { saved } }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stop() {
        scenario.close()
        server?.stop()
    }

    private fun s(id: Int): String = app.getString(id)

    /**
     * Polls for up to 10 seconds and returns the first match; a screen that never shows it fails
     * by timeout.
     */
    private fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodes(matcher)[0]
    }

    /**
     * Scrolling is tried but may fail for a node outside any scrolling container; the click
     * happens either way.
     */
    private fun tap(text: String) = node(hasText(text) or hasContentDescription(text))
        .apply { runCatching { performScrollTo() } }.performClick()

    private fun heading(text: String) = node(hasText(text) and isHeading())

    /**
     * Goes through the activity's back dispatcher, so the registered back handlers receive it.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Any of the three greetings counts, so the check passes at every time of day.
     */
    private val greetings get() = listOf(R.string.greeting_morning, R.string.greeting_afternoon, R.string.greeting_evening)
        .map { hasText(s(it)) }.reduce { a, b -> a or b }

    @Test
    fun startsOnHomeAndMovesByTheBarBackAndATile() {
        launch(SavedConnection(welcomed = true))
        node(greetings)
        // Each tab opens a screen headed by the tab's own label, and back returns to Home.
        for (tab in listOf(R.string.screen_history, R.string.screen_tools, R.string.screen_settings)) {
            tap(s(tab))
            heading(s(tab))
            back()
            node(greetings)
        }
        tap(s(R.string.screen_tools))
        tap(s(R.string.tool_timer))
        heading(s(R.string.app_name))
        node(hasText(s(R.string.tool_timer_words)))
    }

    @Test
    fun asksAboutAPickedPhotoAndShowsTheReply() {
        server = StandInServer.start(0, "ABCD2345")
        launch(SavedConnection(address = server!!.address, welcomed = false))
        // The pairing code typed here matches the one the server was started with.
        node(hasSetTextAction()).performTextInput("ABCD2345")
        tap(s(R.string.setup_connect))
        tap(s(R.string.setup_done))
        val picture = Uri.parse("content://com.example.gallery/pictures/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The content resolver now serves the PNG's bytes for this URI, as a gallery would.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png.toByteArray()) }
        tap(s(R.string.screen_tools))
        tap(s(R.string.tool_photo))
        tap(s(R.string.photo_choose))
        // Answers the picker, which was started for a result, with the registered picture.
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(picture))
        }
        node(hasSetTextAction()).performTextInput("what colour is it")
        tap(s(R.string.button_ask))
        node(hasText("You said: Photo: what colour is it I got your photo."))
    }
}
