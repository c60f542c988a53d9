package com.miritec.pa.connection

/**
 * Everything that survives an app restart. The file never holds a raw
 * token - only [sealedToken], which only the KeystoreBox can open.
 *
 * [voiceLanguage] is the chosen voice language; null means never chosen.
 * [readAloud] is the speaker switch.
 */
data class SavedConnection(
    val address: String = DEFAULT_SERVER_ADDRESS,
    val sealedToken: String? = null,
    val welcomed: Boolean = false,
    val hasConnected: Boolean = false,
    val aiOn: Boolean = true,
    // Whether the AI notice has been seen; it never moves the AI switch.
    val aiNoticeSeen: Boolean = false,
    val voiceLanguage: String? = null,
    val readAloud: Boolean = true,
)
