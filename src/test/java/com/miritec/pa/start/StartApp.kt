package com.miritec.pa.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start of the app, not a test: the host's part (the phone's screen and fingers). It starts the
 * stand-in server on the app's default address, registers the device stand-ins, launches
 * MainActivity under Robolectric and runs steps, one per line, from the file named by -Dsteps,
 * printing what the screen shows after each. See README.md for the steps.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule val rule = StartHost.rule()

    @Test
    fun run() {
        val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
        settle(10)
        println(screen())
        for (raw in steps) {
            val line = raw.trim().replace("{code}", StartHost.code)
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            runCatching {
                when (word) {
                    "tap" -> node(rest).apply { runCatching { performScrollTo() } }.performClick()
                    "type" -> field().apply { performTextClearance(); performTextInput(rest) }
                    "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> settle((rest.toDoubleOrNull() ?: 1.0).times(10).toInt())
                    "shot" -> shot(rest.ifEmpty { "screen.png" })
                    "show" -> Unit
                    else -> println("  (unknown step; steps: tap, type, send, back, wait, shot, show)")
                }
            }.onFailure { println("  failed: ${it.message?.lineSequence()?.first()}") }
            settle(3)
            println(screen())
        }
    }

    private fun node(text: String) = rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true)
        .let { all -> if (all.fetchSemanticsNodes().isNotEmpty()) all[0] else rule.onAllNodes(hasText(text, substring = true, ignoreCase = true), true)[0] }

    private fun field() = rule.onAllNodes(hasSetTextAction())[0]

    /** Lets the app's background work (the network, the databases) finish, 100 ms a round. */
    private fun settle(rounds: Int) = repeat(rounds) { Thread.sleep(100); rule.waitForIdle() }

    private fun screen(): String {
        val texts = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() }
            .filter { it.isNotBlank() }
        return texts.joinToString(separator = "\n", prefix = "---- screen ----\n", postfix = "\n----------------") { "  $it" }
    }

    private fun shot(name: String) {
        val file = File("target/screens", name).absoluteFile.apply { parentFile?.mkdirs() }
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("  saved $file")
    }
}
