/*
 * Shows a dialog whose contents follow the PhotoStep the caller passes in: buttons to take or
 * choose a photo, a waiting message while it is read, then a preview with a question field. The
 * caller owns both the step and the question text and moves between steps through the callbacks.
 * The Ask button appears only at the Ready step. A muted privacy note is shown at every step.
 */
package com.miritec.pa.ui.photo

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.theme.BrandTheme

/** Longest question the text field accepts; longer input is cut. */
private const val MAX_QUESTION_LEN = 500

/**
 * Holds no state of its own, so typed text appears only if the caller stores each onQuestionChange
 * value and passes it back as question.
 */
@Composable
fun PhotoAsk(
    step: PhotoStep,
    question: String,
    onQuestionChange: (String) -> Unit,
    onTake: () -> Unit,
    onChoose: () -> Unit,
    onAsk: () -> Unit,
    onCancel: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onCancel, just like the Cancel button.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            if (step is PhotoStep.Ready) TextButton(onAsk) { Text(stringResource(R.string.button_ask)) }
        },
        dismissButton = { TextButton(onCancel) { Text(stringResource(R.string.button_cancel)) } },
        title = { Text(stringResource(R.string.photo_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                when (step) {
                    PhotoStep.Choose, PhotoStep.Unreadable -> {
                        // The Unreadable step reuses the choose buttons with a warning above them,
                        // so the user can pick another photo.
                        if (step == PhotoStep.Unreadable) {
                            Text(stringResource(R.string.photo_unreadable), color = BrandTheme.colors.warning)
                        }
                        GlassButton(stringResource(R.string.photo_take), onTake, Modifier.fillMaxWidth())
                        GlassButton(stringResource(R.string.photo_choose), onChoose, Modifier.fillMaxWidth())
                    }
                    PhotoStep.Reading -> Text(stringResource(R.string.photo_reading))
                    is PhotoStep.Ready -> {
                        // Keyed on the step itself; since Ready is not a data class, a new Ready
                        // instance decodes again, while recomposing with the same instance reuses
                        // the bitmap.
                        val bmp = remember(step) {
                            BitmapFactory.decodeByteArray(step.jpeg, 0, step.jpeg.size)?.asImageBitmap()
                        }
                        // If the bytes cannot be decoded, the preview is left out but the question
                        // field still shows.
                        bmp?.let {
                            Image(
                                bitmap = it,
                                contentDescription = stringResource(R.string.photo_label),
                                modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
                                contentScale = ContentScale.Fit,
                            )
                        }
                        OutlinedTextField(
                            value = question,
                            onValueChange = { onQuestionChange(it.take(MAX_QUESTION_LEN)) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(stringResource(R.string.photo_question_hint)) },
                            maxLines = 4,
                        )
                    }
                }
                Text(
                    stringResource(R.string.photo_privacy),
                    color = BrandTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}
