package com.miritec.pa.ui.screens

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.MainActivity
import com.miritec.pa.R
import com.miritec.pa.chat.ChatDatabase
import com.miritec.pa.connection.DataStoreConnectionStore
import com.miritec.pa.connection.SavedConnection
import com.miritec.pa.recognized
import com.miritec.pa.reminders.phoneReminders
import com.miritec.pa.screenshot
import com.miritec.pa.ui.theme.Appearance
import com.miritec.pa.ui.theme.savedAppearance
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

/** Each screen through MainActivity, with its real view model, against the stand-in server. */
@RunWith(AndroidJUnit4::class)
class ScreensTest {
    /**
     * Empty because the activity comes from ActivityScenario in launch(); the rule only finds and
     * drives the Compose content that activity shows.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInServer.start(0, "ABCD2345")
    /**
     * Null until launch(), so stop() also works for a test that never launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts the app on a fresh connection to the stand-in; not welcomed yet, it opens on Setup. */
    private fun launch(welcomed: Boolean = true) {
        // Registered before the store write and the activity launch; install() does nothing when a
        // provider of that name is already there, so every test may call it.
        AndroidKeyStoreStandIn.install()
        // runBlocking makes the saved connection, pointing at this test's server, land before the
        // activity is launched.
        runBlocking { DataStoreConnectionStore(app).update { SavedConnection(address = server.address, welcomed = welcomed) } }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stop() {
        scenario?.close()
        server.stop()
    }

    /**
     * Resolves app strings and formats [args] into them, so assertions follow the resources rather
     * than hard-coded wording.
     */
    private fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    private fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Polls for up to 10 s and throws on timeout; when several nodes match, the first one in
        // the tree is used.
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodes(matcher)[0]
    }

    private fun tap(text: String) {
        val found = node(hasText(text) or hasContentDescription(text))
        // performScrollTo throws for a node with no scrollable ancestor, so that failure is
        // ignored and the click still happens.
        runCatching { found.performScrollTo() }
        found.performClick()
    }

    /** The confirm button of the open dialog. */
    private fun confirm(text: String) = node(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Always types into the first editable field on screen; the list test reaches a second field
     * by index instead.
     */
    private fun type(text: String) = node(hasSetTextAction()).performTextInput(text)

    /**
     * Substring match, so a label inside longer text also counts.
     */
    private fun see(text: String) = node(hasText(text, substring = true))

    /**
     * Waits until no node carries exactly this text; unlike see(), this is not a substring match.
     */
    private fun gone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    private fun tool(label: Int) {
        // A tool's label is only tapped once the tools screen is open.
        tap(s(R.string.screen_tools))
        tap(s(label))
    }

    private fun pair(connected: () -> Unit = {}) {
        // Not welcomed, so the activity opens on Setup rather than the main screen.
        launch(welcomed = false)
        see(s(R.string.setup_intro))
        type(server.code)
        tap(s(R.string.setup_connect))
        // Waiting for the connected hint makes [connected] run while that screen still shows,
        // before Done leaves it.
        see(s(R.string.setup_connected_hint))
        connected()
        tap(s(R.string.setup_done))
    }

    /** Whether the screen shows the colour at the middle of the drawable [layer]. */
    private fun drawn(layer: Int): Boolean {
        // Lets composition and drawing settle so the screenshot shows the current frame.
        rule.waitForIdle()
        // Only one exact colour is searched for: the pixel at the centre of the decoded drawable,
        // e.g. (50, 50) for a 100×100 bitmap.
        val colour = BitmapFactory.decodeResource(app.resources, layer).let { it.getPixel(it.width / 2, it.height / 2) }
        // onActivity returns nothing, so the result is carried out through this variable.
        var found = false
        scenario!!.onActivity { activity ->
            val shot = screenshot(activity)
            // Scans every pixel and stops at the first exact match; the calling tests run in
            // NATIVE graphics mode so real pixels are drawn.
            found = (0 until shot.height).any { y -> (0 until shot.width).any { x -> shot.getPixel(x, y) == colour } }
        }
        return found
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pairsFromSetupWithTheStandInsCode() {
        // The first connection shows the cat in the excited pose's artwork.
        pair { assertTrue(drawn(R.drawable.cat_excited_marks)) }
        // After Done, the settings screen must show the online title, so the pairing held.
        tap(s(R.string.screen_settings))
        see(s(R.string.title_online))
    }

    @Test
    fun chatsAndReopensTheChatFromHistory() {
        runBlocking { ChatDatabase.of(app).chats().deleteAll() } // no earlier chat to carry on
        pair()
        type("hello there")
        tap(s(R.string.send))
        // The reply, matched as a substring, shows the message went to the server and an answer
        // came back.
        see("You said: hello there")
        tap(s(R.string.menu_more))
        tap(s(R.string.button_new_chat))
        // Starting a new chat clears the old exchange from the screen.
        gone("You said: hello there")
        tap(s(R.string.menu_more))
        tap(s(R.string.screen_history))
        // The history entry is found by the message text it shows.
        tap("hello there")
        see("You said: hello there")
    }

    @Test
    fun addsANoteRefusingAnEmptyOneAndDeletesIt() {
        launch()
        tool(R.string.tool_notes)
        tap(s(R.string.button_new_note))
        // Save is checked to be disabled while the note is still empty.
        node(hasText(s(R.string.button_save)) and hasAnyAncestor(isDialog())).assertIsNotEnabled()
        type("buy milk")
        confirm(s(R.string.button_save))
        see("buy milk")
        // Each note's delete button is found by a description formatted with that note's text.
        tap(s(R.string.delete_note_label, "buy milk"))
        confirm(s(R.string.button_delete))
        gone("buy milk")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun keepsTheNewestWordsOfALongTranscriptInViewWhileListening() {
        // Both are set before launch, so tapping the mic can get as far as starting a recognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        launch()
        tap(s(R.string.mic_label))
        // "word1 word2 … word80", far longer than the transcript area shows at once.
        val words = (1..80).joinToString(" ") { "word$it" }
        // Delivered on the UI thread, where a recognizer's listener calls arrive on a phone.
        rule.runOnUiThread {
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(recognized(words))
        }
        // Matched on the full string, so the node must hold the whole transcript, not a cut copy.
        val heard = node(hasText(words)).fetchSemanticsNode()
        // Calling the node's GetTextLayoutResult action fills the list; single() also checks there
        // is exactly one layout.
        val layout = mutableListOf<TextLayoutResult>().also { heard.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
        // The whole transcript is laid out, and only its end shows.
        assertEquals(words.length, layout.getLineEnd(layout.lineCount - 1))
        // The node's visible bounds are shorter than its full size, so it is clipped.
        assertTrue(heard.boundsInRoot.height < heard.size.height)
        // Its visible bottom meets its full bottom within a pixel, so the clipping removes the top
        // and the newest words stay in view.
        assertEquals(heard.positionInRoot.y + heard.size.height, heard.boundsInRoot.bottom, 1f)
    }

    @Test
    fun cancelsAReminder() {
        // Due one hour (3,600,000 ms) from now, so it is still pending when the list opens.
        runBlocking { phoneReminders(app).add("feed the cat", System.currentTimeMillis() + 3_600_000) }
        launch()
        tool(R.string.tool_reminders)
        // The cancel button's description combines the action label with the reminder's title.
        tap(s(R.string.reminder_action_label, s(R.string.button_cancel_reminder), "feed the cat"))
        confirm(s(R.string.button_cancel_reminder))
        gone("feed the cat")
    }

    @Test
    fun addsAListItemAndTicksIt() {
        launch()
        tool(R.string.tool_lists)
        tap(s(R.string.button_new_list))
        type("shopping")
        // The dialog's second editable field takes the first item; type() would put it into the
        // name field.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("milk")
        confirm(s(R.string.button_add))
        see("milk")
        // With the dialog closed, type() reaches the first editable field left on the list screen.
        type("bread")
        tap(s(R.string.button_add))
        see("bread")
        val tick = hasContentDescription("bread") and isToggleable()
        node(tick).performClick()
        // assertIsOn is retried for up to 10 s, so the tick may appear some time after the click.
        rule.waitUntil(10_000) { runCatching { rule.onNode(tick).assertIsOn() }.isSuccess }
    }

    @Test
    fun addsAMemoryAndWarnsWhenItLooksSecret() {
        launch()
        tool(R.string.tool_memory)
        tap(s(R.string.button_new_memory))
        type("my bank password is tulip")
        // The warning shows while typing, before anything is saved, and saving is still allowed
        // after it.
        see(s(R.string.memory_secret_warning))
        confirm(s(R.string.button_save))
        see("my bank password is tulip")
    }

    @Test
    fun switchesMessagesOn() {
        launch()
        tool(R.string.tool_messages)
        // The first toggleable node on this screen is the one switched on.
        node(isToggleable()).performClick()
        see(s(R.string.messages_pick_apps))
    }

    @Test
    fun switchesToDarkAndTurnsTheAiOffInSettings() {
        launch()
        tap(s(R.string.screen_settings))
        // Picking light first makes the later dark pick a real change that can be checked.
        tap(s(R.string.appearance_light))
        assertEquals(Appearance.LIGHT, savedAppearance(app))
        tap(s(R.string.appearance_dark))
        assertEquals(Appearance.DARK, savedAppearance(app))
        // The AI switch is told apart from other toggles by the label beside it.
        node(isToggleable() and hasAnySibling(hasText(s(R.string.settings_ai_on)))).performClick()
        see(s(R.string.settings_ai_off))
    }

    @Test
    fun deletesAllData() {
        launch()
        tool(R.string.tool_notes)
        tap(s(R.string.button_new_note))
        type("old note")
        confirm(s(R.string.button_save))
        see("old note")
        // Back leaves the notes tool before going to settings.
        tap(s(R.string.back))
        tap(s(R.string.screen_settings))
        tap(s(R.string.button_delete_all_data))
        confirm(s(R.string.button_delete_everything))
        see(s(R.string.delete_data_done))
        tool(R.string.tool_notes)
        // The empty-state title shows the earlier note went with everything else.
        see(s(R.string.notes_empty_title))
    }
}
