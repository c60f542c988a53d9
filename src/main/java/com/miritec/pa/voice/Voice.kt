/*
 * Keeps one recognizer and one synthesizer from running together and reports each change as a
 * fresh VoiceState through onChange. Requests enter through listen, confirm, answer and cancel;
 * recognizer events return through on, which sends words to heard, to the pending confirm
 * callback, or to failed, which retries once on silence. Round counters drop callbacks from
 * sessions stopped on purpose, and the away flag blocks new sessions.
 */
package com.miritec.pa.voice

/**
 * Voice — one mouth, one pair of ears. Nothing speaks over a heard
 * command, and nothing listens while Z talks.
 */
@Suppress("unused")
class Voice(
    private val ears: Ears,
    private val mouth: Mouth,
    /** Something was heard and is not a yes/no answer to a question. */
    private val heard: (String) -> Unit,
    /** Called with every new state. */
    private val onChange: (VoiceState) -> Unit,
) {
    /** The pending question's answer — the next word heard is read as
     * _that_ question's answer, not as a command. */
    private var answerTo: ((SpokenAnswer) -> Unit)? = null
    /**
     * Every transition goes through this setter, so onChange sees each step.
     */
    var state = VoiceState()
        private set(value) {
            field = value
            onChange(value)
        }

    /** Winding the app down. Every way back in checks this, so a reply
     * that arrives late cannot switch the microphone on again. */
    private var away = false

    // One number per occasion, so callbacks from a round that was
    // stopped on purpose are ignored.
    private var listenRound = 0
    private var speakRound = 0

    fun listen(language: VoiceLanguage) {
        if (away || state.listening) return
        stopSpeaking()
        answerTo = null
        state = VoiceState(listening = true)
        openEars(language)
    }

    /**
     * Put a question and wait for the yes or no that answers it. The
     * question is spoken first, and the microphone opens once it is done.
     */
    fun confirm(question: String, language: VoiceLanguage, onAnswer: (SpokenAnswer) -> Unit) {
        if (away) return
        // Any open listen is closed first, since say refuses to start while listening.
        cancel()
        // The ears open only when the speech reports FINISHED; if it is stopped, fails or cannot
        // start, onAnswer is never called.
        say(question, language) {
            answerTo = onAnswer
            state = VoiceState(listening = true, confirming = true)
            openEars(language)
        }
    }

    fun cancel() {
        if (!state.listening) return
        closeEars()
        answerTo = null
        state = VoiceState()
    }

    /** The microphone was refused. */
    fun refused() {
        stopSpeaking()
        state = VoiceState(problem = VoiceProblem.NO_PERMISSION)
    }

    /** Speaks a reply; nothing follows when it ends. */
    fun answer(text: String, chosen: VoiceLanguage) = say(text, chosen) { }

    private fun say(text: String, chosen: VoiceLanguage, finished: () -> Unit) {
        if (away || state.listening) return
        val words = readable(text)
        if (words.isEmpty()) return
        stopSpeaking()
        // Each speech takes a new round: if a second reply interrupts at round 2, the first
        // speech's late outcome, tagged 1, is ignored.
        val round = ++speakRound
        state = VoiceState(speaking = true)
        mouth.say(words, speechTagFor(words, chosen)) { outcome ->
            if (round != speakRound) return@say
            state = VoiceState(problem = if (outcome == MouthEvent.NO_VOICE) VoiceProblem.NO_VOICE else null)
            if (outcome == MouthEvent.FINISHED) finished()
        }
    }

    fun stopSpeaking() {
        if (!state.speaking) return
        speakRound++ // callbacks from the stopped speech are ignored
        mouth.stop()
        state = state.copy(speaking = false)
    }

    /** Winding down: nothing stands up after this, until asked to. */
    fun leave() {
        away = true
        cancel()
        stopSpeaking()
    }

    fun comeBack() {
        away = false
    }

    fun clearProblem() {
        if (state.problem != null) state = state.copy(problem = null)
    }

    private fun openEars(language: VoiceLanguage) {
        // Example: this opens round 3, and closeEars bumps it to 4, so events still arriving for
        // round 3 are dropped.
        val round = ++listenRound
        ears.listen(language) { event ->
            if (round == listenRound) on(event, language)
        }
    }

    private fun closeEars() {
        listenRound++
        ears.stop()
    }

    private fun on(event: EarEvent, language: VoiceLanguage) {
        when (event) {
            is EarEvent.Ready -> state = state.copy(onPhone = event.onPhone)
            is EarEvent.Partial -> state = state.copy(heard = event.text)
            is EarEvent.Heard -> {
                val words = event.text.trim()
                if (words.isEmpty()) failed(VoiceProblem.NOT_HEARD, language) else {
                    // Closing first means trailing events from this recognizer cannot touch the
                    // new state.
                    closeEars()
                    state = VoiceState()
                    // answerTo is cleared before any callback runs, so each answer is delivered
                    // once and the callback may start a new listen or question.
                    val waiting = answerTo
                    answerTo = null
                    // Without a pending question the words are a command; with one, only a sure
                    // result is read as an answer, and anything less gives UNCLEAR.
                    if (waiting == null) heard(words)
                    else if (event.sure) waiting(spokenAnswer(words))
                    else waiting(SpokenAnswer.UNCLEAR)
                }
            }
            is EarEvent.Failed -> failed(event.problem, language)
        }
    }

    /**
     * A pending question never gets a retry and is answered UNCLEAR. Otherwise the first NOT_HEARD
     * reopens the ears with secondTry set, and a second NOT_HEARD or any other problem becomes the
     * state's problem.
     */
    private fun failed(problem: VoiceProblem, language: VoiceLanguage) {
        closeEars()
        val waiting = answerTo
        if (waiting != null) {
            // A question waiting for its answer is told it was unclear.
            answerTo = null
            state = VoiceState()
            waiting(SpokenAnswer.UNCLEAR)
        } else if (problem == VoiceProblem.NOT_HEARD && !state.secondTry) {
            // Nothing heard: listen once more before reporting it.
            state = VoiceState(listening = true, secondTry = true)
            openEars(language)
        } else {
            state = VoiceState(problem = problem)
        }
    }
}
