/*
 * Reasons that listening or speaking ended badly, published as VoiceState.problem; NOT_HEARD is
 * set only after a retry, and a pending question gets UNCLEAR instead.
 */
package com.miritec.pa.voice

enum class VoiceProblem {
    /** Nothing usable was heard, after one retry. */
    NOT_HEARD,
    /** The microphone was refused. */
    NO_PERMISSION,
    NO_LISTENER,
    /** The chosen language has no speech recognition on this phone. */
    NO_LANGUAGE,
    /** It needs internet and the phone is offline. */
    NEEDS_INTERNET,
    /** Speech synthesis is not available on this phone. */
    NO_VOICE,
    /** Listening failed for another reason. */
    FAILED,
}
