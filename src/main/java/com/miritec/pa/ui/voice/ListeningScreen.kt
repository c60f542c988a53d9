/*
 * Shows the listening state from a VoiceUi, reading secondTry, heard and onPhone from its state.
 * System back, the top icon and the bottom button all call the same voice.onMic callback, so every
 * way out goes through one handler.
 */
package com.miritec.pa.ui.voice

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.common.glass
import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.voice.VoiceState

/**
 * Listening screen. The heading is announced politely to accessibility
 * services, the line below it mirrors the live transcript, and the orb and
 * wave show that the app is still listening. On a second try the heading
 * switches to `voice_again` instead of `voice_listening`.
 */
@Composable
fun ListeningScreen(voice: VoiceUi) {
    val state = voice.state
    // Back is intercepted while this screen is composed, so it calls onMic instead of the default
    // back navigation.
    BackHandler(onBack = voice.onMic)
    SignalScreen {
        // Alignment.End follows layout direction, so the icon moves to the left edge in
        // right-to-left layouts.
        IconButton(
            onClick = voice.onMic,
            modifier = Modifier
                .align(Alignment.End)
                .glass(shape = CircleShape),
        ) { closeIconContent() }

        ScrollingBody {
            Text(
                text = stringResource(if (state.secondTry) R.string.voice_again else R.string.voice_listening),
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
            // An empty transcript shows the speak_now prompt instead. A transcript longer than
            // four lines is cut at its start, so the newest words stay visible, for example
            // "and then turn left at the station".
            Text(
                text = state.heard.ifEmpty { stringResource(R.string.speak_now) },
                modifier = Modifier.newestLines(4, MaterialTheme.typography.titleMedium),
                style = MaterialTheme.typography.titleMedium.copy(
                    // RTL-safe: follow the text script, never the screen layout.
                    textDirection = TextDirection.Content,
                ),
                color = BrandTheme.colors.textMuted,
                textAlign = TextAlign.Center,
            )
            Box(contentAlignment = Alignment.Center) {
                // The orb is always drawn in listening mode at 240 dp, centred in its Box.
                Orb(size = 240.dp, active = true)
            }
            VoiceWave()
            // No hint while the phone state is unknown.
            state.onPhone?.let { onPhone ->
                Text(
                    text = stringResource(
                        if (onPhone) R.string.voice_on_phone else R.string.voice_maybe_sent,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = BrandTheme.colors.textMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // The 52 dp minimum height keeps the tap target tall enough. The transparent container
        // means the button paints no fill of its own over what glass draws.
        Button(
            onClick = voice.onMic,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = BrandTheme.colors.text),
            modifier = Modifier.heightIn(min = 52.dp).glass(shape = CircleShape),
        ) { stopButtonContent() }
    }
}
