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
import androidx.compose.ui.res.stringResource
import com.miritec.pa.R

/** Asks the person before AI features are turned on. */
@Composable
fun AiNoticeDialog(onAccept: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, just like the cancel button, so onAccept runs only
    // from the confirm button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onAccept) { Text(stringResource(R.string.ai_notice_accept)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ai_notice_cancel)) } },
        title = { Text(stringResource(R.string.ai_notice_title)) },
        text = { Text(stringResource(R.string.ai_notice_text)) }
    )
}
