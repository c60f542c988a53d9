package com.miritec.pa.ui.chat

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalResources
import com.miritec.pa.R
import com.miritec.pa.chat.Detail

/** A [Detail] as text, using the current resources. */
@Composable
fun words(detail: Detail): String = words(detail, LocalResources.current)

/** A [Detail] as text; a duration lists only its non-zero parts. */
fun words(detail: Detail, resources: Resources): String = when (detail) {
    is Detail.Words -> detail.text
    is Detail.Duration -> listOf(
        R.plurals.wait_hours to detail.hours,
        R.plurals.wait_minutes to detail.minutes,
        R.plurals.wait_seconds to detail.seconds,
    )
        .filter { (_, amount) -> amount > 0 }
        .joinToString(" ") { (plural, amount) -> resources.getQuantityString(plural, amount, amount) }
}
