/*
 * Draws the settings page as a column of glass cards: appearance, AI, reading answers aloud,
 * hands-free, the connection, privacy and deleting all data. Apart from the appearance, which it
 * keeps and applies itself through useAppearance, the screen only shows what it is given and
 * passes every change up through a callback. It holds which dialog is open, whether the advanced
 * address box and the privacy details are showing, and the address being typed.
 */
package com.miritec.pa.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.connection.ConnectionInfo
import com.miritec.pa.connection.DisconnectResult
import com.miritec.pa.connection.LinkStatus
import com.miritec.pa.settings.DeletedAll
import com.miritec.pa.ui.chat.AiNoticeDialog
import com.miritec.pa.ui.common.DisconnectNotice
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassCard
import com.miritec.pa.ui.common.RoundButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.common.StatusChip
import com.miritec.pa.ui.theme.Appearance
import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.ui.theme.savedAppearance
import com.miritec.pa.ui.theme.useAppearance

/**
 * The settings page. [info] is null until the stored settings are read; the AI and read-aloud
 * switches and the set-up buttons wait for it.
 */
@Composable
fun SettingsScreen(
    info: ConnectionInfo?,
    status: LinkStatus,
    notice: DisconnectResult?,
    deleted: DeletedAll?,
    addressRejected: Boolean,
    working: Boolean,
    handsFree: Boolean,
    connection: ConnectionActions,
    onAi: (Boolean) -> Unit,
    onAcceptAiNotice: () -> Unit,
    onReadAloud: (Boolean) -> Unit,
    onHandsFree: (Boolean) -> Unit,
    onSignIn: () -> Unit,
    onDeleteAll: () -> Unit,
    onClearNotice: () -> Unit,
    bottomBar: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Read from storage only when this composable first enters the composition, and kept with
    // plain remember rather than rememberSaveable. A chip tap changes it here so the selection
    // shows at once, and hands the choice to useAppearance to keep and apply.
    var appearance by remember { mutableStateOf(savedAppearance(context)) }
    // These flags use rememberSaveable, so an open dialog, the advanced box or the privacy details
    // stay as they were across a configuration change such as rotation.
    var askingAi by rememberSaveable { mutableStateOf(false) }
    var askingDisconnect by rememberSaveable { mutableStateOf(false) }
    var askingDelete by rememberSaveable { mutableStateOf(false) }
    var advanced by rememberSaveable { mutableStateOf(false) }
    var privacy by rememberSaveable { mutableStateOf(false) }
    // Keyed on the stored address, so whenever info?.address changes the typed text starts over
    // from it. For example, while info is null the box starts empty, and when info arrives with a
    // saved address the box is refilled with that address, dropping anything typed before.
    var address by rememberSaveable(info?.address) { mutableStateOf(info?.address ?: "") }

    // Notices from an earlier visit are not shown again.
    LaunchedEffect(Unit) { onClearNotice() }

    // The heading, the scrolling cards and then the caller's bottom bar are given to SignalScreen
    // in that order.
    SignalScreen {
        Text(
            stringResource(R.string.screen_settings),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.fillMaxWidth().semantics { heading() },
        )
        ScrollingBody {
            Section(R.string.row_appearance) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Appearance.entries gives every enum value in declaration order, so a new
                    // Appearance gets a chip with no change here. Exactly one chip is selected:
                    // the one equal to the current appearance.
                    Appearance.entries.forEach { choice ->
                        FilterChip(
                            selected = choice == appearance,
                            onClick = {
                                appearance = choice
                                useAppearance(context, choice)
                            },
                            label = { Text(stringResource(choice.words)) },
                        )
                    }
                }
            }

            // While info is null these two cards are left out entirely rather than shown disabled.
            if (info != null) {
                // Turning AI on asks first, until the notice has been accepted once.
                Section(R.string.settings_ai) {
                    // The switch shows info.aiOn and never its own state. For example, switching
                    // on before the notice is seen only opens the dialog and does not call onAi,
                    // so the switch stays off until the caller reports a new info. Both switches
                    // are disabled while working is true.
                    SwitchLine(
                        if (info.aiOn) R.string.settings_ai_on else R.string.settings_ai_off,
                        info.aiOn,
                        enabled = !working,
                    ) { on -> if (on && !info.aiNoticeSeen) askingAi = true else onAi(on) }
                }
                Section(R.string.settings_voice) {
                    SwitchLine(
                        if (info.readAloud) R.string.settings_voice_on else R.string.settings_voice_off,
                        info.readAloud,
                        enabled = !working,
                        onChange = onReadAloud,
                    )
                }
            }

            // Hands-free depends neither on info nor on working, so it can be changed before the
            // settings are read and while other work runs.
            Section(R.string.settings_hands_free) {
                SwitchLine(
                    if (handsFree) R.string.settings_hands_free_on else R.string.settings_hands_free_off,
                    handsFree,
                    onChange = onHandsFree,
                )
            }

            Section(R.string.settings_connection) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) { StatusChip(status) }
                    // The test is false both when info is null and when setUp is false, so log-out
                    // appears only for a connection known to be set up. It only opens the
                    // confirmation dialog below.
                    if (info?.setUp == true) {
                        RoundButton(R.drawable.ic_logout, R.string.log_out, { askingDisconnect = true })
                    }
                }
                // connectionText is an exhaustive when over the six LinkStatus values, so adding a
                // status does not compile until it has a title and hint.
                val words = connectionText(status)
                Text(stringResource(words.title), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(words.hint),
                    color = BrandTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A disconnect result stays visible until it is cleared. The LaunchedEffect above
                // clears it once, when the screen is first shown.
                notice?.let { DisconnectNotice(it) }
                // Checking the connection is offered in every state, including before info is
                // read.
                GlassButton(
                    stringResource(R.string.button_check_connection),
                    connection.check,
                    Modifier.fillMaxWidth(),
                )
                // The set-up button is labelled as set up again once setUp is true. Sign-in is
                // offered only while the connection is not set up.
                if (info != null) {
                    GlassButton(
                        stringResource(if (info.setUp) R.string.button_set_up_again else R.string.button_set_up),
                        connection.setUp,
                        Modifier.fillMaxWidth(),
                    )
                    if (!info.setUp) {
                        GlassButton(stringResource(R.string.screen_signin), onSignIn, Modifier.fillMaxWidth())
                    }
                }
                TextButton(onClick = { advanced = !advanced }) {
                    Text(stringResource(if (advanced) R.string.button_hide_advanced else R.string.button_advanced))
                }
                if (advanced) {
                    // Each keystroke updates the local text and reports the edit through
                    // connection.addressEdited. The address itself goes up only when Save is
                    // pressed.
                    OutlinedTextField(
                        value = address,
                        onValueChange = {
                            address = it
                            connection.addressEdited()
                        },
                        label = { Text(stringResource(R.string.address_label)) },
                        supportingText = {
                            Text(stringResource(if (addressRejected) R.string.address_invalid else R.string.address_help))
                        },
                        isError = addressRejected,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Enabled only when no work is running and the text has a non-whitespace
                    // character, so a box holding only spaces cannot be saved. The text is passed
                    // exactly as typed, without trimming.
                    GlassButton(
                        stringResource(R.string.address_save),
                        { connection.saveAddress(address) },
                        Modifier.fillMaxWidth(),
                        enabled = !working && address.isNotBlank(),
                    )
                }
            }

            Section(R.string.settings_privacy) {
                // Tapping anywhere on the title or hint shows or hides the privacy details.
                Column(Modifier.fillMaxWidth().clickable { privacy = !privacy }) {
                    Text(stringResource(R.string.row_privacy), style = MaterialTheme.typography.bodyLarge)
                    Text(
                        stringResource(R.string.row_privacy_hint),
                        color = BrandTheme.colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (privacy) {
                    // Each PRIVACY string becomes its own paragraph, in list order.
                    PRIVACY.forEach { Text(stringResource(it), style = MaterialTheme.typography.bodyMedium) }
                }
            }

            Section(R.string.settings_delete) {
                Text(
                    stringResource(R.string.delete_data_hint),
                    color = BrandTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // deleted is null until a delete has run. complete picks the done message in the
                // normal text colour, or the failure message in the warning colour.
                deleted?.let {
                    Text(
                        stringResource(if (it.complete) R.string.delete_data_done else R.string.delete_data_failed),
                        color = if (it.complete) BrandTheme.colors.text else BrandTheme.colors.warning,
                    )
                    // Deleting keeps the AI switch as it was.
                    if (info?.aiOn == false) Text(stringResource(R.string.delete_data_ai_stays_off))
                }
                // This button only opens the confirmation. onDeleteAll runs only from that
                // dialog's yes button.
                GlassButton(
                    stringResource(R.string.button_delete_all_data),
                    { askingDelete = true },
                    Modifier.fillMaxWidth(),
                    enabled = !working,
                )
            }
        }
        bottomBar()
    }

    // The dialogs are drawn after SignalScreen, outside its column.
    if (askingAi) {
        // Accepting first closes the dialog, then records the notice as accepted, then asks for AI
        // on. Dismissing calls neither, so the next attempt to switch AI on asks again.
        AiNoticeDialog(
            onAccept = {
                askingAi = false
                onAcceptAiNotice()
                onAi(true)
            },
            onDismiss = { askingAi = false },
        )
    }
    // Yes closes the dialog before calling disconnect, so the question is not shown again while
    // the disconnect runs.
    if (askingDisconnect) {
        Question(
            R.string.disconnect_question,
            R.string.disconnect_warning,
            R.string.button_disconnect,
            onYes = { askingDisconnect = false; connection.disconnect() },
            onNo = { askingDisconnect = false },
        )
    }
    // As with disconnecting, the dialog is closed before onDeleteAll runs.
    if (askingDelete) {
        Question(
            R.string.delete_data_question,
            R.string.delete_data_warning,
            R.string.button_delete_everything,
            onYes = { askingDelete = false; onDeleteAll() },
            onNo = { askingDelete = false },
        )
    }
}

/** What the app keeps and sends, shown under the privacy row. */
private val PRIVACY = listOf(
    R.string.privacy_local,
    R.string.privacy_phone,
    R.string.privacy_remember,
    R.string.privacy_voice,
    R.string.privacy_contacts,
    R.string.privacy_server,
    R.string.privacy_address,
    R.string.privacy_google,
)

/** The headline and hint for each connection status. */
private fun connectionText(status: LinkStatus) = when (status) {
    LinkStatus.NOT_CHECKED -> ConnectionText(R.string.title_not_checked, R.string.hint_not_checked)
    LinkStatus.CHECKING -> ConnectionText(R.string.title_checking, R.string.hint_checking)
    LinkStatus.ONLINE -> ConnectionText(R.string.title_online, R.string.hint_online)
    LinkStatus.OFFLINE -> ConnectionText(R.string.title_offline, R.string.hint_offline)
    LinkStatus.SETUP_NEEDED -> ConnectionText(R.string.title_setup_needed, R.string.hint_setup_needed)
    LinkStatus.AI_OFF -> ConnectionText(R.string.title_ai_off, R.string.hint_ai_off)
}

/** A glass card under a small heading. */
@Composable
private fun Section(title: Int, content: @Composable ColumnScope.() -> Unit) {
    // Marking the title as a heading lets accessibility services move from card to card.
    GlassCard {
        Text(
            stringResource(title),
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.semantics { heading() },
        )
        content()
    }
}

/** A switch with the words for its current position. */
@Composable
private fun SwitchLine(words: Int, on: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    // The words take all the spare width through weight(1f), which pushes the switch to the end of
    // the row. The caller picks the words from the same state it passes as on, so label and switch
    // change together.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(words), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = on, onCheckedChange = onChange, enabled = enabled)
    }
}

/** Asks before disconnecting or deleting. */
@Composable
private fun Question(title: Int, warning: Int, yes: Int, onYes: () -> Unit, onNo: () -> Unit) {
    // onNo serves both as the dismiss request and as the cancel button, so pressing back or
    // tapping outside the dialog counts as answering no.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(stringResource(title)) },
        text = { Text(stringResource(warning)) },
        confirmButton = { TextButton(onClick = onYes) { Text(stringResource(yes)) } },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.button_cancel)) } },
    )
}
