/*
 * Supplies the current wall-clock time, in milliseconds, as a callable function.
 */
package com.miritec.pa.chat

/** The clock the chat session reads: [System.currentTimeMillis]. */
internal object SessionClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
