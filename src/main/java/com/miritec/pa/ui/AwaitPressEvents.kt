/*
 * Calls action on every pointer press, reading the Initial pass so presses are seen before child
 * elements handle them.
 */
package com.miritec.pa.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

suspend fun AwaitPointerEventScope.awaitPressEvents(action: () -> Unit) {
    // Never returns; only cancellation of the enclosing pointer-input coroutine ends the loop.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.type == PointerEventType.Press) {
            action()
        }
    }
}
