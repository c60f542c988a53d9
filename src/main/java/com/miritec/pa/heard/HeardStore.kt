package com.miritec.pa.heard

/**
 * The messages heard since they were last read, kept in memory only: the listener and the app run
 * in one process, and nothing heard is ever written to storage.
 */
object HeardStore {
    val inbox = Inbox()

    class Inbox {
        private val messages = mutableListOf<HeardMessage>()

        @Synchronized fun add(message: HeardMessage) {
            messages += message
        }

        @Synchronized fun count(): Int = messages.size

        @Synchronized fun clear() = messages.clear()

        /** Everything waiting, oldest first, leaving the inbox empty. */
        @Synchronized fun take(): List<HeardMessage> = messages.toList().also { messages.clear() }
    }
}
