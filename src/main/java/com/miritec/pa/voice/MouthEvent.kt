package com.miritec.pa.voice

/** What happened with one chunk of spoken output. */
enum class MouthEvent {
    /** Spoken all the way through. */
    FINISHED,
    /** It could not be spoken. */
    NO_VOICE
}
