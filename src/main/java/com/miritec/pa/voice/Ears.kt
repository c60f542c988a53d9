package com.miritec.pa.voice

/**
 * The contract for the phone's listening side.
 */
interface Ears {
    /** Listen for one turn in [language]; [on] is told each [EarEvent] until the turn ends. */
    fun listen(language: VoiceLanguage, on: (EarEvent) -> Unit)

    /** Stop listening; nothing more is reported for the turn in progress. */
    fun stop()
}
