package com.miritec.pa.chat

/** One turn of the chat: who spoke, the text, and an optional photo. */
data class Turn(
    val role: Role,
    val text: String,
    val photo: ByteArray? = null,
)
