@file:JvmName("ChatSenderKt")

package com.miritec.pa.chat

/** How long to wait for a reply before giving up. */
const val REPLY_TIMEOUT_MS: Long = 30_000L
