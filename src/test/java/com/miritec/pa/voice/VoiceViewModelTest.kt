/*
 * Checks VoiceViewModel against Robolectric's shadow speech recognizer and text-to-speech engine.
 * init builds the model, and its recognizer and engine are then reached as the latest shadow
 * instances. Each test calls a model method, fires recognizer callbacks or runs the main looper,
 * then checks the model's state and what its callbacks received. The engine's init listener is
 * completed by hand with SUCCESS.
 */
package com.miritec.pa.voice

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice as EngineVoice
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.actions.Ask
import com.miritec.pa.actions.PhoneAction
import com.miritec.pa.chat.Suggestion
import com.miritec.pa.recognized
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class VoiceViewModelTest {
    private val voice: VoiceViewModel

    init {
        // Set before the model is built, so its recognizer can be an on-device one.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        // An offline en-IN voice is offered to the engine before the model is constructed.
        ShadowTextToSpeech.addVoice(
            EngineVoice("en-in-local", Locale.forLanguageTag("en-IN"), EngineVoice.QUALITY_HIGH, EngineVoice.LATENCY_NORMAL, false, emptySet()),
        )
        voice = VoiceViewModel(ApplicationProvider.getApplicationContext<Application>())
        // Completing init by hand makes the engine ready before any test speaks.
        mouth().onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /**
     * Latest instances, so after construction these are the model's own engine and recognizer.
     */
    private fun mouth() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    private fun ears() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    /**
     * Runs all work queued on the main looper, such as the end of an utterance.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun hear(words: String) = ears().triggerOnResults(recognized(words))

    @Test
    fun heardWordsAreSentWhenTheDraftIsBlankAndJoinItOtherwise() {
        val sent = mutableListOf<String>()
        var draft = ""
        // The three lambdas read the draft, replace it and send text.
        voice.listen(VoiceLanguage.ENGLISH, { draft }, { draft = it }, { sent += it })
        ears().triggerOnReadyForSpeech(Bundle())
        // The other state fields stay at their defaults once the recognizer reports ready.
        assertEquals(VoiceState(listening = true, onPhone = true), voice.state)
        hear("what time is it")
        // With a blank draft, what was heard is sent as is and listening stops.
        assertEquals(listOf("what time is it"), sent)
        assertFalse(voice.state.listening)

        draft = "remind me"
        voice.listen(VoiceLanguage.ENGLISH, { draft }, { draft = it }, { sent += it })
        hear("at six")
        // With a non-blank draft, the heard words are appended after a space and nothing more is
        // sent.
        assertEquals("remind me at six", draft)
        assertEquals(1, sent.size)
    }

    @Test
    fun refusedMicrophoneIsTheProblem() {
        voice.listen(VoiceLanguage.ENGLISH, { "" }, {}, {})
        ears().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        assertEquals(VoiceProblem.NO_PERMISSION, voice.state.problem)
    }

    @Test
    fun answersAreSpokenOnlyWhenReadAloudIsOn() {
        voice.answer("It is **six**.", VoiceLanguage.ENGLISH, readAloud = false)
        assertNull(mouth().lastSpokenText)
        voice.answer("It is **six**.", VoiceLanguage.ENGLISH, readAloud = true)
        // Markdown asterisks are stripped before the text is spoken.
        assertEquals("It is six.", mouth().lastSpokenText)
        assertTrue(voice.state.speaking)
        idle()
        // idle lets the utterance finish, which clears speaking.
        assertFalse(voice.state.speaking)
    }

    @Test
    fun spokenYesConfirmsACardAndNoDeclinesIt() {
        val verdicts = mutableListOf<Verdict>()
        val note = Suggestion("create_note", mapOf("text" to "milk"))
        // Index 0 answers "Yes, please!" and index 1 answers "no"; both the index and 7 come back
        // in each verdict.
        for ((index, said) in listOf("Yes, please!", "no").withIndex()) {
            voice.confirm(Ask.Confirm(PhoneAction.Note("milk"), null), note, 7, index, VoiceLanguage.ENGLISH) { verdicts += it }
            // Runs the queued work that puts the model into confirming before the answer is heard.
            idle()
            assertTrue(voice.state.confirming)
            hear(said)
        }
        assertEquals(listOf(Verdict(7, 0, SpokenAnswer.YES), Verdict(7, 1, SpokenAnswer.NO)), verdicts)
    }
}
