/*
 * Keeps the voice session for the screens: one Voice over the phone's ears and mouth, its state in
 * Compose state, and the calls the screens make. Heard words meet the draft as takeSpoken says, so
 * a whole spoken turn goes straight to the chat. Replies are spoken only when read-aloud is on, and
 * a card's question is put aloud with its yes or no handed back as a Verdict.
 */
package com.miritec.pa.voice

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.miritec.pa.actions.Ask
import com.miritec.pa.chat.Suggestion
import com.miritec.pa.ui.chat.spokenText
import com.miritec.pa.wake.WakeGate

class VoiceViewModel(application: Application) : AndroidViewModel(application) {

    private val ears = PhoneEars(application)
    private val mouth = PhoneMouth(application)

    /** Where the words of the current listen go. */
    private var take: (String) -> Unit = {}

    var state by mutableStateOf(VoiceState())
        private set

    private val voice = Voice(ears, mouth, heard = { take(it) }, onChange = {
        state = it
        WakeGate.setAppListening(it.listening)
    })

    /**
     * Listens in [language]. The words heard join [draft] as takeSpoken says: a new draft goes to
     * [onDraft], and words that are the whole turn go to [send].
     */
    fun listen(language: VoiceLanguage, draft: () -> String, onDraft: (String) -> Unit, send: (String) -> Unit) {
        take = { words ->
            val spoken = takeSpoken(draft(), words)
            if (spoken.send) send(spoken.draft) else onDraft(spoken.draft)
        }
        voice.listen(language)
    }

    fun cancel() = voice.cancel()

    fun stopSpeaking() = voice.stopSpeaking()

    /** Speaks a reply, when replies are read aloud. */
    fun answer(text: String, language: VoiceLanguage, readAloud: Boolean) {
        if (readAloud) voice.answer(text, language)
    }

    /**
     * Puts the question of the card at [index] of message [messageId] aloud and hands a yes or no
     * to [onVerdict]; an unclear answer leaves the card to be tapped.
     */
    fun confirm(
        ask: Ask,
        suggestion: Suggestion,
        messageId: Long,
        index: Int,
        language: VoiceLanguage,
        onVerdict: (Verdict) -> Unit,
    ) {
        val question = spokenText(ask, suggestion, getApplication<Application>().resources)
        voice.confirm(question, language) { answer ->
            if (answer != SpokenAnswer.UNCLEAR) onVerdict(Verdict(messageId, index, answer))
        }
    }

    /** The microphone was refused. */
    fun refused() = voice.refused()

    fun clearProblem() = voice.clearProblem()

    /** Opens this app's page in the phone's settings, where the microphone can be allowed. */
    fun openPhoneSettings() {
        val app = getApplication<Application>()
        app.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    fun comeBack() = voice.comeBack()

    fun leave() = voice.leave()

    override fun onCleared() {
        voice.leave()
        ears.stop()
        mouth.shutdown()
    }
}
