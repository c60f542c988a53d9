/*
 * Shows a dialog that explains, before AI is turned on, what the app reads and where that data
 * goes, then passes the person's choice to the caller through two callbacks. The dialog keeps no
 * state of its own, so the caller decides whether it appears and what follows either answer.
 */
package com.miritec.pa.ui.chat

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Asks the person before AI features are turned on. */
@Composable
fun AiNoticeDialog(onAccept: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, just like "Not now", so onAccept runs only
    // from the confirm button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onAccept) { Text("Turn it on") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not now") } },
        title = { Text("Use AI?") },
        text = {
            Text(
                "This app could not read what is on your screen. Turning on AI lets it.\n\n" +
                    "What it works from:\n" +
                    "• The text in your notifications.\n" +
                    "• What is on your screen.\n" +
                    "• What you say or type.\n\n" +
                    "Most of that is nobody else's business, including numbers and codes.\n\n" +
                    "Where it goes: on this phone only, unless you choose a cloud engine in " +
                    "Settings, where it is sent to that service's servers. On this phone, nothing " +
                    "leaves it at all.\n\n" +
                    "Turning this off deletes what this app keeps nobody else stores, and it " +
                    "deletes those contents. The offer you approved is kept, titles and times, " +
                    "because it is needed to undo it. You will be asked again before an offer is " +
                    "deleted."
            )
        }
    )
}
