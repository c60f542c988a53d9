package com.miritec.pa.voice

/** What happened while listening for one turn. */
sealed interface EarEvent {
    /** Ready for speech; [onPhone] tells whether recognition stays on the phone. */
    data class Ready(val onPhone: Boolean) : EarEvent
    /** The words so far, while the person is still talking. */
    data class Partial(val text: String) : EarEvent
    /** The turn's words; [sure] when the recognizer gave them as a result, not a guess. */
    data class Heard(val text: String, val sure: Boolean) : EarEvent
    /** Listening ended without words. */
    data class Failed(val problem: VoiceProblem) : EarEvent
}
