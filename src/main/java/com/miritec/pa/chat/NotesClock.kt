/*
 * Supplies the current wall-clock time in epoch milliseconds as a function.
 */
package com.miritec.pa.chat

private object NotesClock : () -> Long {
    override fun invoke() = System.currentTimeMillis()
}
