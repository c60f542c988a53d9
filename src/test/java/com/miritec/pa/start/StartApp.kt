package com.miritec.pa.start

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.lifecycle.Lifecycle
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.screenshot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start of the app, not a test: the host's part (the phone's screen and fingers). It starts the
 * stand-in server on the app's default address, registers the device stand-ins, launches
 * MainActivity under Robolectric and runs steps, one per line, from the file named by -Dsteps,
 * printing what the screen shows after each; StartPhone answers the app as the phone would. See
 * README.md for the steps.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule val rule = StartHost.rule()

    @Test
    fun run() {
        val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
        val phone = StartPhone { rule.activityRule.scenario }
        settle(10)
        phone.report()
        println(screen())
        var chosenField: String? = null
        for (raw in steps) {
            val line = raw.trim().replace("{code}", StartHost.code)
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            runCatching {
                when (word) {
                    "tap" -> node(rest).apply { runCatching { performScrollTo() } }.performClick()
                    "field" -> { field(rest); chosenField = rest }
                    "type" -> field(chosenField).apply { chosenField = null; performTextClearance(); performTextInput(rest) }
                    "switch" -> switchBeside(rest)
                    "allow", "deny" -> phone.answer(word == "allow")
                    "say" -> rule.runOnUiThread { phone.say(rest) }
                    "mail" -> phone.openMail()
                    "alarm" -> phone.fireAlarm()
                    "restart" -> phone.restart()
                    "photo" -> rule.runOnUiThread { phone.photo() }
                    "message" -> phone.message(rest)
                    "wake" -> phone.wake()
                    "server" -> StartHost.server(rest == "on")
                    "leave" -> phone.moveTo(Lifecycle.State.CREATED)
                    "return" -> phone.moveTo(Lifecycle.State.RESUMED)
                    // As the phone's back key: an open dialog, menu or sheet takes it first.
                    "back" -> Espresso.pressBack()
                    "wait" -> settle((rest.toDoubleOrNull() ?: 1.0).times(10).toInt())
                    "shot" -> shot(rest.ifEmpty { "screen.png" })
                    "show" -> Unit
                    else -> println("  (unknown step; steps: tap, field, type, switch, back, wait, shot, show, allow, deny, say, mail, alarm, restart, photo, message, wake, server on, server off, leave, return)")
                }
            }.onFailure { println("  failed: ${it.message?.lineSequence()?.first()}") }
            settle(3)
            phone.report()
            settle(1)
            println(screen())
        }
    }

    /** What a person can touch first: an open dialog, menu or sheet, before the screen behind it. */
    private val onTop = hasAnyAncestor(isDialog() or isPopup())

    private fun found(matcher: SemanticsMatcher, unmerged: Boolean = true): SemanticsNodeInteraction? =
        rule.onAllNodes(matcher, unmerged).takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.get(0)

    /**
     * Exact words (or description), then containing them: on top first, then on the screen. Within
     * each, what can be tapped comes first; a button's words are on its child, so the button is
     * found in the merged tree.
     */
    private fun node(text: String): SemanticsNodeInteraction {
        val exact = hasText(text) or hasContentDescription(text)
        val containing = hasText(text, substring = true, ignoreCase = true) or hasContentDescription(text, substring = true, ignoreCase = true)
        return listOf(exact and onTop, containing and onTop, exact, containing)
            .firstNotNullOfOrNull { found(it and hasClickAction(), unmerged = false) ?: found(it) } ?: error("nothing on the screen matches")
    }

    /** The first text field, or the one showing [words] (its label or placeholder), on top first. */
    private fun field(words: String? = null): SemanticsNodeInteraction {
        val field = words?.let { hasSetTextAction() and hasText(it, substring = true, ignoreCase = true) } ?: hasSetTextAction()
        return listOf(field and onTop, field).firstNotNullOfOrNull { found(it, unmerged = false) } ?: error("nothing on the screen matches")
    }

    /** Turns the switch on the row of [words]: the one whose middle is nearest theirs. */
    private fun switchBeside(words: String) {
        val label = node(words).apply { runCatching { performScrollTo() } }.fetchSemanticsNode()
        val switches = rule.onAllNodes(SemanticsMatcher("a switch") { SemanticsProperties.ToggleableState in it.config }, true)
        val nearest = switches.fetchSemanticsNodes().minByOrNull { kotlin.math.abs(it.middle - label.middle) }
            ?: error("no switch on the screen")
        rule.onAllNodes(SemanticsMatcher("the switch") { it.id == nearest.id }, true)[0].performClick()
    }

    private val SemanticsNode.middle get() = boundsInRoot.center.y

    /** Lets the app's background work (the network, the databases) finish, 100 ms a round. */
    private fun settle(rounds: Int) = repeat(rounds) { Thread.sleep(100); rule.waitForIdle() }

    private fun screen(): String {
        val texts = if (rule.activityRule.scenario.state != Lifecycle.State.RESUMED) listOf("(the app is in the background)")
        else rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" } +
                n.config.getOrNull(SemanticsProperties.ToggleableState)?.let {
                    listOf("<${n.config.getOrNull(SemanticsProperties.Role)?.toString()?.lowercase() ?: "toggle"} $it>")
                }.orEmpty() }
            .filter { it.isNotBlank() }
        return texts.joinToString(separator = "\n", prefix = "---- screen ----\n", postfix = "\n----------------") { "  $it" }
    }

    private fun shot(name: String) {
        val file = File("target/screens", name).absoluteFile.apply { parentFile?.mkdirs() }
        rule.runOnUiThread {
            file.outputStream().use { screenshot(rule.activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("  saved $file")
    }
}
