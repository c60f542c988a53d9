/*
 * Renders the sign-in flow as one of four panels, chosen from SignInState and the availability
 * flag: a finished message, an email-verification prompt, a not-set-up notice, or the Google and
 * email/password form. The typed email and password live in two remembered text field states. The
 * trimmed email and the raw password give a `ready` flag that gates the create, submit and
 * keyboard-done paths. All work goes through the SignInActions callbacks; the screen only reads
 * state.working and state.progress to disable controls and pick labels. A phase-to-message table
 * adds a status line under the panel, and the body scrolls back to the top on each phase change.
 */
package com.miritec.pa.ui.signin

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedSecureTextField
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miritec.pa.R
import com.miritec.pa.auth.MIN_PASSWORD_LENGTH
import com.miritec.pa.auth.SignInProgress
import com.miritec.pa.auth.SignInState
import com.miritec.pa.auth.looksLikeEmail
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.GradientButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

/** The message shown for a sign-in phase, or null when the phase shows none. */
private fun message(progress: SignInProgress): Int? = when (progress) {
    // These phases give no status line: DONE, DONE_FIRST and VERIFY_EMAIL have their own panels,
    // and WAITING shows nothing.
    SignInProgress.WAITING, SignInProgress.VERIFY_EMAIL,
    SignInProgress.DONE, SignInProgress.DONE_FIRST -> null
    // RESET_SENT is the only phase with a message that is drawn in the normal text colour; every
    // other message uses the warning colour (see the status Text below).
    SignInProgress.RESET_SENT -> R.string.signin_reset_sent
    SignInProgress.CANCELLED -> R.string.signin_cancelled
    SignInProgress.WRONG_DETAILS -> R.string.signin_wrong_details
    SignInProgress.NO_ACCOUNT -> R.string.signin_no_account
    SignInProgress.EMAIL_TAKEN -> R.string.signin_email_taken
    SignInProgress.WEAK_PASSWORD -> R.string.signin_weak_password
    SignInProgress.NO_GOOGLE_ACCOUNT -> R.string.signin_no_google_account
    SignInProgress.TOO_MANY_TRIES -> R.string.signin_too_many_tries
    SignInProgress.OFFLINE -> R.string.signin_offline
    SignInProgress.NOT_SET_UP -> R.string.signin_not_set_up
    SignInProgress.REFUSED -> R.string.signin_refused
    SignInProgress.UNREACHABLE -> R.string.signin_unreachable
    SignInProgress.FAILED -> R.string.signin_failed
}

/**
 * The sign-in screen: Google or email sign-in, account creation, password reset and
 * email verification.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SignInScreen(
    state: SignInState,
    available: Boolean,
    actions: SignInActions,
    onClose: () -> Unit,
) {
    val colors = BrandTheme.colors
    // The email field is pre-filled from the state.
    val email = rememberTextFieldState(state.email)
    // rememberTextFieldState keeps its state across recompositions, so state.email only seeds the
    // field when it first appears and later changes to it do not overwrite what the user typed;
    // the password starts empty.
    val password = rememberTextFieldState()
    val account = email.text.toString().trim()
    val secret = password.text.toString()
    // A password of "abc12" (5 chars) keeps create and submit disabled, while "abc123" enables
    // them; the forgot-password button checks only the email.
    val ready = looksLikeEmail(account) && secret.length >= MIN_PASSWORD_LENGTH
    val focus = LocalFocusManager.current
    // Scroll back to the top whenever the phase changes, so its message is in view.
    val phase = state.progress
    val panelScroll = rememberScrollState()
    // Keyed on the phase, so the effect restarts on every progress change, including a change from
    // one error phase to another.
    LaunchedEffect(phase) { panelScroll.animateScrollTo(0) }

    SignalScreen {
        BackBar(title = stringResource(R.string.screen_signin), onBack = onClose)
        ScrollingBody(panelScroll) {
            // Panel precedence is done, then VERIFY_EMAIL, then availability. A done or verify
            // state therefore still shows its panel when `available` is false.
            if (state.done) {
                Text(
                    text = stringResource(
                        if (state.progress == SignInProgress.DONE_FIRST) R.string.signin_done_first
                        else R.string.signin_done
                    ),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                )
            } else if (state.progress == SignInProgress.VERIFY_EMAIL) {
                // The account exists but its email is not verified yet: offer to send the link again.
                Text(
                    text = stringResource(R.string.signin_verify_title),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                )
                GlassCard {
                    Text(
                        text = stringResource(R.string.signin_verify_body, state.email),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Disabled while a request is in flight, so repeated taps cannot start a
                    // second send.
                    GlassButton(
                        text = stringResource(R.string.signin_send_again),
                        onClick = actions.sendAgain,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.working,
                    )
                }
            } else if (!available) {
                // Without availability no form is offered, and the bottom action button is left
                // out as well.
                Text(
                    text = stringResource(R.string.signin_not_set_up),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            } else {
                Text(
                    text = stringResource(R.string.signin_intro),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )

                GlassButton(
                    text = stringResource(R.string.signin_google),
                    onClick = actions.google,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.working,
                )

                Text(stringResource(R.string.signin_or_email), color = colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium)
                GlassCard {
                    OutlinedTextField(
                        state = email,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.signin_email_label)) },
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next,
                        ),
                        lineLimits = TextFieldLineLimits.SingleLine,
                        shape = RoundedCornerShape(16.dp),
                    )
                    // The password field's keyboard Done key is a second submit path besides the
                    // bottom button.
                    OutlinedSecureTextField(
                        state = password,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.signin_password_label)) },
                        supportingText = { Text(stringResource(R.string.signin_password_hint)) },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        onKeyboardAction = KeyboardActionHandler {
                            // A keyboard action has no enabled flag of its own, so this repeats
                            // the bottom button's `ready && !working` condition. Without it, Done
                            // would submit a bad email or a short password, or fire while busy.
                            if (ready && !state.working) {
                                focus.clearFocus()
                                actions.email(account, secret)
                            }
                        },
                        shape = RoundedCornerShape(16.dp),
                    )
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Create and submit both clear focus first, which takes focus off the
                        // fields before the request starts.
                        TextButton(
                            onClick = { focus.clearFocus(); actions.create(account, secret) },
                            enabled = ready && !state.working,
                        ) { Text(stringResource(R.string.signin_create)) }
                        // Reset ignores the password and does not clear focus; it needs only a
                        // plausible email.
                        TextButton(
                            onClick = { actions.reset(account) },
                            enabled = looksLikeEmail(account) && !state.working,
                        ) { Text(stringResource(R.string.signin_forgot)) }
                    }
                }
            }

            // This status line can only appear under the form or the not-set-up notice, because
            // the done and verify phases map to null.
            val problem = message(state.progress)
            if (problem != null) {
                // A polite live region lets screen readers announce a new message without
                // interrupting the current speech.
                Text(
                    text = stringResource(problem),
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    color = if (state.progress == SignInProgress.RESET_SENT) colors.text
                    else colors.warning,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }

            // The pairing-code option is offered on every panel except the finished one.
            if (!state.done) {
                TextButton(onClick = actions.usePairingCode) {
                    Text(stringResource(R.string.signin_use_code))
                }
            }
        }
        // The primary button sits outside ScrollingBody, so it is not part of the scrolled
        // content. Its role follows the same panel precedence as above.
        if (state.done) {
            GradientButton(text = stringResource(R.string.setup_done), onClick = onClose)
        } else if (state.progress == SignInProgress.VERIFY_EMAIL) {
            // While working, the label switches to the working text and the button is disabled, so
            // the verification check cannot be started twice.
            GradientButton(
                text = stringResource(
                    if (state.working) R.string.signin_working else R.string.signin_verified
                ),
                onClick = actions.checkVerified,
                enabled = !state.working,
            )
        } else if (available) {
            // This makes the same call as the keyboard Done handler, under the same `ready &&
            // !working` gate.
            GradientButton(
                text = stringResource(
                    if (state.working) R.string.signin_working else R.string.signin_email_button
                ),
                onClick = { focus.clearFocus(); actions.email(account, secret) },
                enabled = ready && !state.working,
            )
        }
    }
}
