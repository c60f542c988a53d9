/*
 * Supplies the current wall-clock time in epoch milliseconds as a function.
 */
package com.miritec.pa.chat

internal object NotesClock : () -> Long {
    override fun invoke() = System.currentTimeMillis()
}
