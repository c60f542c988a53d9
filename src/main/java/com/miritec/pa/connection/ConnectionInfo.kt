package com.miritec.pa.connection

import com.miritec.pa.voice.VoiceLanguage

// Saved server address plus the connection and voice settings.
data class ConnectionInfo(
    val address: String,
    val setUp: Boolean,
    val welcomed: Boolean,
    val aiOn: Boolean = true,
    val aiNoticeSeen: Boolean = false,
    val voiceLanguage: VoiceLanguage = VoiceLanguage.ENGLISH,
    val readAloud: Boolean = true,
)
