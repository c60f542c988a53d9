package com.miritec.pa.voice

/** What was heard for one message's question. */
data class Verdict(val messageId: Long, val index: Int, val answer: SpokenAnswer)
