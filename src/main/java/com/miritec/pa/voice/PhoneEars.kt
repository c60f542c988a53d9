/*
 * The phone's ears over Android's SpeechRecognizer: one recognizer per turn, on the phone when the
 * phone can, set up from listenSettings, with its callbacks turned into EarEvents. Must be used
 * from the main thread, as SpeechRecognizer requires.
 */
package com.miritec.pa.voice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

class PhoneEars(private val context: Context) : Ears {

    private var recognizer: SpeechRecognizer? = null

    override fun listen(language: VoiceLanguage, on: (EarEvent) -> Unit) {
        stop()
        val onPhone = SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
        if (!onPhone && !SpeechRecognizer.isRecognitionAvailable(context)) {
            on(EarEvent.Failed(VoiceProblem.NO_LISTENER))
            return
        }
        val ears = if (onPhone) SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
        else SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = ears
        ears.setRecognitionListener(Listener(onPhone, on))
        ears.startListening(intentFor(language))
    }

    override fun stop() {
        recognizer?.destroy()
        recognizer = null
    }

    private fun intentFor(language: VoiceLanguage): Intent {
        val settings = listenSettings(language)
        return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.tag)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, settings.guesses)
            .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, settings.silenceMs)
            .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, settings.maybeDoneMs)
            .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, settings.shortestMs)
            .putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS, ArrayList(settings.hints))
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    putExtra(RecognizerIntent.EXTRA_ENABLE_LANGUAGE_DETECTION, true)
                    putStringArrayListExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_DETECTION_ALLOWED_LANGUAGES,
                        ArrayList(settings.alsoListenFor + language.tag),
                    )
                }
            }
    }

    /** One turn's callbacks; the last partial stands in when the results come back empty. */
    private class Listener(private val onPhone: Boolean, private val on: (EarEvent) -> Unit) : RecognitionListener {
        private var lastPartial = ""

        override fun onReadyForSpeech(params: Bundle?) = on(EarEvent.Ready(onPhone))

        override fun onPartialResults(partialResults: Bundle?) {
            val words = finalWords(readings(partialResults), "")
            if (words.isEmpty()) return
            lastPartial = words
            on(EarEvent.Partial(words))
        }

        override fun onResults(results: Bundle?) {
            val readings = readings(results)
            // Sure only when a reading itself carries the words, not the partial standing in.
            on(EarEvent.Heard(finalWords(readings, lastPartial), readings.orEmpty().any { it.isNotBlank() }))
        }

        override fun onError(error: Int) = on(EarEvent.Failed(problemFor(error)))

        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        private fun readings(bundle: Bundle?): List<String>? =
            bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
    }
}

/** The VoiceProblem a SpeechRecognizer error code stands for. */
private fun problemFor(error: Int): VoiceProblem = when (error) {
    SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> VoiceProblem.NOT_HEARD
    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> VoiceProblem.NO_PERMISSION
    SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> VoiceProblem.NO_LANGUAGE
    SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT,
    SpeechRecognizer.ERROR_SERVER, SpeechRecognizer.ERROR_SERVER_DISCONNECTED -> VoiceProblem.NEEDS_INTERNET
    else -> VoiceProblem.FAILED
}
