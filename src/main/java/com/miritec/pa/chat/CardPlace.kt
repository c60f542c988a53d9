package com.miritec.pa.chat

/**
 * Where one card came back on screen: when it was said, which message it
 * belongs to, and its place in THAT message.
 */
internal data class CardPlace(
    val saidAt: Long,
    val messageId: Long,
    val index: Int,
)
