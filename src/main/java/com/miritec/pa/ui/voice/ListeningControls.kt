/*
 * Holds composable lambdas for the listening screen's controls: a close icon labelled with the
 * stop-microphone string, and the body of a stop button.
 */
package com.miritec.pa.ui.voice

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import androidx.compose.foundation.layout.RowScope

/**
 * This icon carries its own content description because the lambda has no text next to it.
 */
internal val closeIconContent = @Composable {
    Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.mic_stop))
}

/**
 * Typed as a RowScope extension so it can fill a Row-based content slot. The icon has a null
 * description because the text beside it already labels it.
 */
internal val stopButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_stop),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(10.dp))
    Text(stringResource(R.string.listening_stop), style = MaterialTheme.typography.labelLarge)
}
