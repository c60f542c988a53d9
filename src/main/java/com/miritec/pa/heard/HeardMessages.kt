package com.miritec.pa.heard

/** One message heard from another app: who sent it (when the notification says), the app's name and the text. */
data class HeardMessage(val sender: String?, val app: String, val text: String)

/** What taking the waiting messages came back as. */
sealed interface HeardMessages {
    /** Reading messages is switched off, or no app is picked. */
    data object Off : HeardMessages

    /** This build can't be given notification access. */
    data object NotInThisVersion : HeardMessages

    data object Unreadable : HeardMessages

    /** The messages that were waiting, oldest first; they are gone from the inbox now. */
    data class Found(val messages: List<HeardMessage>) : HeardMessages
}
