/*
 * Builds the chat input area and its voice extras in Compose: Composer stacks a VoicePanel above a
 * MessageBox, and on Home it fills the box's leading slot with LanguageChoice and its trailing
 * slot with MicButton. All voice state and callbacks arrive in one VoiceUi value, so these
 * functions hold no voice state of their own. The only local state is whether the language menu is
 * open. VoicePanel shows at most one of listening, speaking or problem, and nameOf and messageFor
 * turn enum values into string resource ids for it.
 */
package com.miritec.pa.ui.voice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.miritec.pa.R
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.MessageBox
import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.voice.VoiceLanguage
import com.miritec.pa.voice.VoiceProblem

/** String resource naming a language. */
fun nameOf(language: VoiceLanguage): Int = when (language) {
    // The when has no else branch, so it is exhaustive over VoiceLanguage: a new language won't
    // compile until it gets a name here. LanguageChoice names every entry through this.
    VoiceLanguage.ENGLISH -> R.string.language_english
    VoiceLanguage.HINDI -> R.string.language_hindi
    VoiceLanguage.HINGLISH -> R.string.language_hinglish
    VoiceLanguage.URDU -> R.string.language_urdu
    VoiceLanguage.ARABIC -> R.string.language_arabic
}

/**
 * The message box plus everything voice adds around it: a voice panel, and on
 * Home a hint and a mic inside the box. Elsewhere it's just the text box.
 */
@Composable
fun Composer(
    draft: String,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    voice: VoiceUi,
    home: Boolean = false,
) {
    // The panel comes first so it sits above the box. The 8dp gap only appears between children
    // that are actually emitted, so an empty panel adds no space.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        VoicePanel(voice)
        if (home) {
            // Mic enabling is canSend || listening. For example, canSend false and listening true
            // keeps the mic tappable, so a running listen can still be stopped while sending is
            // blocked.
            MessageBox(
                text = draft,
                onTextChange = onDraftChange,
                onSend = onSend,
                canSend = canSend,
                hint = R.string.ask_hint,
                leading = { LanguageChoice(voice.language, voice.onLanguage) },
                whenBlank = {
                    MicButton(
                        listening = voice.state.listening,
                        enabled = canSend || voice.state.listening,
                        onClick = voice.onMic,
                    )
                },
            )
        } else {
            // Off Home there is no language chip, mic or placeholder, but VoicePanel above still
            // shows voice status.
            MessageBox(
                text = draft, onTextChange = onDraftChange, onSend = onSend, canSend = canSend,
            )
        }
    }
}

/** Listening indicator, a stop-speaking button, or the current voice problem. */
@Composable
private fun VoicePanel(voice: VoiceUi) {
    val state = voice.state
    val muted = BrandTheme.colors.textMuted
    // Branch order sets priority: listening beats speaking, which beats problem. A problem present
    // while listening stays hidden until listening ends, and when none apply the panel emits
    // nothing.
    when {
        state.listening -> GlassCard(
            // Announce what's happening without interrupting.
            Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        ) {
            Text(
                stringResource(
                    when {
                        state.confirming -> R.string.voice_yes_or_no
                        state.secondTry -> R.string.voice_again
                        else -> R.string.voice_listening
                    },
                ),
                style = MaterialTheme.typography.titleMedium,
            )
            // An empty heard string skips the line entirely. Below it, onPhone adds a muted line
            // only when it is non-null, with true and false choosing different wording.
            if (state.heard.isNotEmpty()) {
                // Shows the NEWEST words — you'd otherwise have to take it on faith the
                // phone is hearing you. The last three lines stay in view, which is where a
                // still-talking person is heading.
                Text(
                    state.heard,
                    modifier = Modifier.newestLines(3, LocalTextStyle.current),
                    style = LocalTextStyle.current.copy(textDirection = TextDirection.Content),
                )
            }

            // Be honest about whether this reached your phone or is only being heard.
            state.onPhone?.let { onPhone ->
                Text(
                    stringResource(if (onPhone) R.string.voice_on_phone else R.string.voice_maybe_sent),
                    style = MaterialTheme.typography.bodyMedium,
                    color = muted,
                )
            }
        }

        // This is reached only when not listening. The full-width button just forwards to
        // onStopSpeaking.
        state.speaking -> GlassButton(
            text = stringResource(R.string.voice_stop_speaking),
            onClick = voice.onStopSpeaking,
            modifier = Modifier.fillMaxWidth(),
        )

        state.problem != null -> {
            // The current language's display name is passed as a format argument to every problem
            // message, whichever problem it is.
            val message = stringResource(messageFor(state.problem), stringResource(nameOf(voice.language)))
            Text(
                message,
                style = MaterialTheme.typography.bodyMedium, color = BrandTheme.colors.warning,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { liveRegion = LiveRegionMode.Polite },
            )
            // Only NO_PERMISSION gets the extra button that routes to onPhoneSettings.
            if (state.problem == VoiceProblem.NO_PERMISSION) {
                GlassButton(
                    text = stringResource(R.string.voice_phone_settings),
                    onClick = voice.onPhoneSettings,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * This is exhaustive over VoiceProblem like nameOf, so adding a problem forces a message to be
 * chosen here.
 */
private fun messageFor(problem: VoiceProblem): Int = when (problem) {
    VoiceProblem.NOT_HEARD -> R.string.voice_not_heard
    VoiceProblem.NO_PERMISSION -> R.string.voice_no_permission
    VoiceProblem.NO_LISTENER -> R.string.voice_no_listener
    VoiceProblem.NO_LANGUAGE -> R.string.voice_no_language
    VoiceProblem.NEEDS_INTERNET -> R.string.voice_needs_internet
    VoiceProblem.NO_VOICE -> R.string.voice_no_voice
    VoiceProblem.FAILED -> R.string.voice_failed
}

/** The language chip. */
@Composable
fun LanguageChoice(chosen: VoiceLanguage, onChoose: (VoiceLanguage) -> Unit) {
    // Menu open state is remembered only while this chip stays in composition, and it starts
    // closed again if the chip is recreated.
    var open by remember { mutableStateOf(false) }
    val name = stringResource(nameOf(chosen))
    // The spoken label wraps the name in the voice_language_label string, while the visible button
    // text uses voice_language_button. The contentDescription replaces the button text for
    // accessibility.
    val what = stringResource(R.string.voice_language_label, name)
    TextButton(
        onClick = { open = true },
        // "English ▾" tells a screen reader nothing about *which* control this is.
        modifier = Modifier.semantics { contentDescription = what },
    ) {
        Text(stringResource(R.string.voice_language_button, name))
    }
    // Both dismissal and picking an item close the menu. The chip does not change chosen itself;
    // it shows whatever language the caller passes back after onChoose.
    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
        // Items appear in the enum's declaration order.
        VoiceLanguage.entries.forEach { language ->
            DropdownMenuItem(
                text = { Text(stringResource(nameOf(language))) },
                onClick = { open = false; onChoose(language) },
            )
        }
    }
}

/** Circular mic button with a clear listening state. */
@Composable
private fun MicButton(listening: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // The 44dp circular background is drawn whether or not the button is enabled.
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .size(44.dp)
            .background(BrandTheme.colors.surfaceAlt, CircleShape),
    ) {
        // The description flips to the stop wording while listening, so the same onClick is
        // announced according to what it will do.
        Icon(
            painter = painterResource(R.drawable.ic_mic),
            contentDescription = stringResource(if (listening) R.string.mic_stop else R.string.mic_label),
        )
    }
}

/**
 * Shows only the last [lines] lines of a text in [style], cutting the oldest from the top. On
 * Android, StartEllipsis works on a single line only and clips a longer text at its end.
 */
@Composable
internal fun Modifier.newestLines(lines: Int, style: TextStyle): Modifier =
    heightIn(max = with(LocalDensity.current) { (style.lineHeight * lines).toDp() })
        .clipToBounds()
        .wrapContentHeight(Alignment.Bottom, unbounded = true)
