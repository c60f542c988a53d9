package com.miritec.pa.ui.voice

import com.miritec.pa.voice.VoiceLanguage
import com.miritec.pa.voice.VoiceState

/** Everything the voice surface shows or triggers. */
class VoiceUi(
    val state: VoiceState,
    val language: VoiceLanguage,
    val onMic: () -> Unit,
    val onStopSpeaking: () -> Unit,
    val onLanguage: (VoiceLanguage) -> Unit,
    val onPhoneSettings: () -> Unit,
)
