/*
 * Drives the pairing screen: the user copies a command, enters an 8-character code and connects,
 * and the SetupProgress value picks the hint, the cat's mood and size, and which bottom button is
 * shown. The code lives in one text field state. CodeOnly filters every edit through cleanCode,
 * and DashInTheMiddle only changes what is displayed. The same connect lambda serves both the
 * keyboard's Done key and the bottom button, so both paths clear focus and send the same cleaned
 * code. A LaunchedEffect keyed on progress scrolls the body back to the top whenever the state
 * changes.
 */
package com.miritec.pa.ui.setup

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.insert
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritec.pa.R
import com.miritec.pa.connection.DisconnectResult
import com.miritec.pa.connection.PAIRING_CODE_LENGTH
import com.miritec.pa.connection.SetupProgress
import com.miritec.pa.connection.cleanCode
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatSays
import com.miritec.pa.ui.cat.MIN_ROOM_FOR_CAT_DP
import com.miritec.pa.ui.cat.setupMood
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.DisconnectNotice
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTextStyles
import com.miritec.pa.ui.theme.BrandTheme

/** Height needed to show the setup steps together with the full cat. Once connected, 240dp is enough. */
private const val ROOM_FOR_STEPS_AND_CAT_DP = 320f

/** Keeps only what cleanCode lets through, so typed and pasted codes are normalized alike. */
private val CodeOnly = InputTransformation {
    // Runs on the whole buffer after each edit, so a pasted block gets the same cleaning as one
    // typed character.
    val typed = asCharSequence().toString()
    val clean = cleanCode(typed)
    // Rewrites the buffer only when cleanCode actually changed something, so an edit that is
    // already clean is left as entered.
    if (clean != typed) replace(0, length, clean)
}

/** Shows a dash after the fourth character once the code is longer; the dash is not part of the text. */
private val DashInTheMiddle = OutputTransformation { if (length > 4) insert(4, "-") }

@Suppress("CyclomaticComplexMethod")
@Composable
fun SetupScreen(
    progress: SetupProgress,
    setUp: Boolean,
    /** What the last disconnect did; null when there is nothing to report. */
    notice: DisconnectResult?,
    catMoves: Boolean,
    onConnect: (code: String) -> Unit,
    onClose: () -> Unit,
) {
    val colors = BrandTheme.colors
    val code = rememberTextFieldState()
    // Reading code.text during composition means every edit recomposes, which keeps canConnect and
    // connect in step with the field.
    val digits = code.text.toString()
    // Both connected states count the same here; neither state is treated differently anywhere in
    // this screen.
    val connected = progress == SetupProgress.CONNECTED || progress == SetupProgress.CONNECTED_FIRST
    // Counts only cleaned characters, never the displayed dash: 7 characters keeps connecting
    // disabled, 8 enables it unless a connect is already running.
    val canConnect = digits.length == PAIRING_CODE_LENGTH && progress != SetupProgress.CONNECTING
    val focus = LocalFocusManager.current
    // Keyed on digits so the lambda sends the current code, not the code from an earlier
    // composition. It drops focus from the field before calling onConnect.
    val connect = remember(focus, onConnect, digits) { { focus.clearFocus(); onConnect(digits) } }
    // Every progress change scrolls back to the top so the new hint is in view.
    val scroll = rememberScrollState()
    // Restarts on each progress change and cancels any scroll animation that is still running.
    LaunchedEffect(progress) { scroll.animateScrollTo(0) }

    SignalScreen {
        BackBar(stringResource(R.string.screen_setup), onClose)

        // Takes the room between the bar and the button; the cat only gets its full size when it fits.
        BoxWithConstraints(Modifier.weight(1f)) {
            val done = connected
            // With 300dp of room before connecting, 300 < 320 gives the compact CatSays. Once
            // connected, 300 ≥ 240 gives CatHero at 176dp.
            val catFits = maxHeight >= (if (done) MIN_ROOM_FOR_CAT_DP else ROOM_FOR_STEPS_AND_CAT_DP).dp
            Column(Modifier.fillMaxSize()) {
                ScrollingBody(scroll) {
                    val mood = setupMood(progress)
                    if (catFits) CatHero(mood, catMoves, size = if (done) 176.dp else 88.dp)
                    else CatSays(mood)

                    if (done) {
                        Text(stringResource(R.string.setup_connected_hint), style = MaterialTheme.typography.bodyLarge)
                    }
                else {
                    // BAD_CODE, UNREACHABLE and FAILED each get their own hint. Every other
                    // unconnected state, including CONNECTING, shows the intro.
                    Text(
                        stringResource(
                            when (progress) {
                                SetupProgress.BAD_CODE -> R.string.setup_bad_code_hint
                                SetupProgress.UNREACHABLE -> R.string.setup_unreachable_hint
                                else -> if (progress == SetupProgress.FAILED) R.string.setup_failed_hint else R.string.setup_intro
                            },
                        ),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Only ONLY_FORGOTTEN is reported here; a null notice or any other result
                    // shows nothing.
                    notice?.takeIf { it == DisconnectResult.ONLY_FORGOTTEN }?.let { DisconnectNotice(it) }
                    GlassCard {
                        Text(stringResource(R.string.setup_step_command), style = MaterialTheme.typography.bodyMedium)
                        // Makes the command text selectable so the user can copy it exactly.
                        SelectionContainer {
                            Text(
                                stringResource(R.string.setup_command),
                                color = colors.text,
                                style = BrandTextStyles.mono,
                            )
                        }
                        Text(stringResource(R.string.setup_step_code), style = MaterialTheme.typography.bodyMedium)
                        // The state holds only cleaned characters, so an entry shown as
                        // "ABCD-1234" has a length of 8.
                        OutlinedTextField(
                            state = code,
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = BrandTextStyles.mono.copy(fontSize = 24.sp, lineHeight = 32.sp),
                            label = { Text(stringResource(R.string.setup_code_label)) },
                            lineLimits = TextFieldLineLimits.SingleLine,
                            inputTransformation = CodeOnly,
                            outputTransformation = DashInTheMiddle,
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done,
                            ),
                            // Enter only connects when the button would.
                            onKeyboardAction = remember(canConnect, connect) {
                                // canConnect is captured when the handler is remembered, and the
                                // remember keys rebuild the handler whenever that value changes.
                                KeyboardActionHandler { if (canConnect) connect() }
                            },
                            shape = RoundedCornerShape(16.dp),
                        )
                    }
                    Text(
                        stringResource(R.string.setup_other_phones),
                        color = colors.textMuted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The extra back button appears only when setUp is false and closes the screen
                    // just like the bar.
                    if (!setUp) TextButton(onClose) {
                        Text(stringResource(R.string.back), color = colors.textMuted)
                    }
                }
                }
            }
        }

        // Once connected, the bottom button only closes the screen; it no longer sends a code.
        if (connected) {
            GradientButton(stringResource(R.string.setup_done), onClose)
        } else {
            // The label switches to the connecting text while a connect runs. Because enabled
            // follows canConnect, the button stays disabled at that point and until the code has 8
            // characters.
            GradientButton(
                stringResource(
                    if (progress == SetupProgress.CONNECTING) R.string.setup_connecting
                    else R.string.setup_connect,
                ),
                connect,
                enabled = canConnect,
            )
        }
    }
}
