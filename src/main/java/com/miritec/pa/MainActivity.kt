/*
 * Hosts the Compose UI and relays lifecycle events to eight activity-scoped view models and to the
 * wake-word machinery. onStart and onStop toggle visibility together for WakeGate, the chat model
 * and the UI, and start or end the voice session. A wake intent is handled both in onStart and in
 * onNewIntent, and the flag is removed once handled. onResume rechecks the connection and
 * refreshes the animation flag and open count. All three state fields feed PaApp.
 */
package com.miritec.pa

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.miritec.pa.chat.ChatViewModel
import com.miritec.pa.connection.ConnectionViewModel
import com.miritec.pa.heard.MessagesViewModel
import com.miritec.pa.lists.ListsViewModel
import com.miritec.pa.memory.MemoryViewModel
import com.miritec.pa.notes.NotesViewModel
import com.miritec.pa.reminders.RemindersViewModel
import com.miritec.pa.ui.PaApp
import com.miritec.pa.ui.theme.PaTheme
import com.miritec.pa.ui.theme.savedAppearance
import com.miritec.pa.ui.theme.useAppearance
import com.miritec.pa.voice.VoiceViewModel
import com.miritec.pa.wake.WakeGate
import com.miritec.pa.wake.WakeService
import com.miritec.pa.wake.startWakeListener

class MainActivity : ComponentActivity() {

    /**
     * viewModels() creates each model lazily on first access and scopes it to this activity, so
     * the same instances survive a rotation while the activity itself is recreated.
     */
    private val link: ConnectionViewModel by viewModels()
    private val chat: ChatViewModel by viewModels()
    private val voice: VoiceViewModel by viewModels()
    private val notes: NotesViewModel by viewModels()
    private val reminders: RemindersViewModel by viewModels()
    private val memory: MemoryViewModel by viewModels()
    private val lists: ListsViewModel by viewModels()
    private val messages: MessagesViewModel by viewModels()

    /**
     * These are Compose state read inside setContent, so assigning them in the lifecycle callbacks
     * recomposes PaApp with the new values.
     */
    private var inView by mutableStateOf(false)
    private var animationsOn by mutableStateOf(true)
    /**
     * This is an activity field, so a recreated activity starts counting again from zero.
     */
    private var timesOpened by mutableIntStateOf(0)

    // Apply the saved appearance before the first frame is drawn.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useAppearance(this, savedAppearance(this))
        // The app draws right to every edge of the screen, with transparent scrims
        // on both the status bar and the navigation bar.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        setContent {
            PaTheme {
                PaApp(
                    link, chat, voice, notes, reminders, memory, lists, messages,
                    inView, animationsOn, timesOpened,
                )
            }
        }
    }

    // The app is visible, so WakeGate is told so and the wake listener is started.
    // Then look for "we heard the wake word" on the way in.
    override fun onStart() {
        super.onStart()
        WakeGate.setAppVisible(true)
        startWakeListener(this)
        answerWake(intent)
        inView = true
        chat.inView = true
        voice.comeBack()
    }

    // A new intent for the running activity; check it for a wake too.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent, such as answerWake in the next
        // onStart, see this newest intent rather than the launch intent.
        setIntent(intent)
        answerWake(intent)
    }

    // Opened after the wake word was heard: consume the flag and wake the assistant.
    private fun answerWake(intent: Intent?) {
        // A missing extra defaults to false, so only an explicit true goes on to wake the
        // assistant.
        if (intent == null || !intent.getBooleanExtra(WakeService.HEARD, false)) return
        intent.removeExtra(WakeService.HEARD) // one-shot; don't re-fire on rotation
        WakeService.clearHeard(this)
        WakeGate.wake()
    }

    // Leaving the app ends the voice session. Skipped during a configuration change
    // such as a rotation.
    override fun onStop() {
        // The app is no longer visible — see onStart.
        WakeGate.setAppVisible(false)
        inView = false
        chat.inView = false
        // comeBack in onStart runs on every start, even after a rotation where leave was skipped
        // here.
        if (!isChangingConfigurations) voice.leave()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        link.check() // recheck connection each time the app is foregrounded
        // Track whether system animations are enabled and count how often the app is resumed.
        animationsOn = ValueAnimator.areAnimatorsEnabled()
        // The first resume after creation gives 1, and returning from another app gives 2.
        timesOpened += 1
    }
}
