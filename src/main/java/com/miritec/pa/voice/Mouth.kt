package com.miritec.pa.voice

/**
 * The contract for the phone's spoken voice.
 */
interface Mouth {
    /**
     * Speak [text]. [tag] is the speech tag for the text; [on] is told when this text has
     * finished or failed to speak, so callers can chain speaking and listening.
     */
    fun say(text: String, tag: String, on: (MouthEvent) -> Unit)

    /** Stop any speech in progress. */
    fun stop()
}
