/*
 * Draws the chat screen from parameters alone: the chat state, draft, link status, voice UI and
 * optional offer come in, and every user action leaves through a callback, so the caller owns all
 * state except whether the overflow menu is open. From top to bottom it lays out a header row
 * (avatar, title with StatusLine, optional mic, menu), a weighted body holding the cat and either
 * an empty-chat text or the MessageList, an optional unsaved warning, and finally the Composer or
 * an AI-off note. StatusLine turns each LinkStatus into a label and a lamp colour.
 */
package com.miritec.pa.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miritec.pa.R
import com.miritec.pa.chat.ChatState
import com.miritec.pa.connection.LinkStatus
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.cat.CatRow
import com.miritec.pa.ui.cat.MIN_ROOM_FOR_CAT_DP
import com.miritec.pa.ui.common.AiOffNote
import com.miritec.pa.ui.common.CatAvatar
import com.miritec.pa.ui.common.RoundButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.ui.theme.MascotState
import com.miritec.pa.ui.voice.Composer
import com.miritec.pa.ui.voice.VoiceUi

/**
 * The chat screen.
 *
 * The top bar keeps a direct mic shortcut next to the ⋮ menu.
 */
@Composable
fun ChatScreen(
    chat: ChatState,
    /** False = the assistant isn't usable yet. */
    setUp: Boolean,
    /** False = AI is switched off. */
    aiOn: Boolean,
    mood: CatMood,
    catMoves: Boolean,
    draft: String,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onRetry: (Long) -> Unit,
    onNewChat: () -> Unit,
    onSetUp: () -> Unit,
    onSettings: () -> Unit,
    onBack: () -> Unit,
    voice: VoiceUi,
    liveSince: Long,
    cardActions: @Composable (messageId: Long, index: Int) -> CardActions,
    /** Drives the status lamp under the title. */
    status: LinkStatus,
    onHistory: () -> Unit,
    /** The initiative bubble, when one is waiting. Null → nothing. */
    offer: OfferUi? = null,
) {
    SignalScreen {
        // Only the menu's open flag is kept here; each item below sets it back to false before
        // calling its callback, so the menu never stays open behind a screen change.
        var menu by remember { mutableStateOf(false) }
        // Tapping the cat goes back.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The cat is the avatar.
            val back = stringResource(R.string.back)
            // The label is read before the semantics block because stringResource is composable
            // and cannot be called inside that non-composable lambda.
            CatAvatar(
                52.dp,
                Modifier.clickable(role = Role.Button, onClick = onBack)
                    .semantics { contentDescription = back },
            )
            // Weight 1 gives the title column all width left after the avatar and buttons, so long
            // text shrinks the column rather than pushing the buttons off the row. The subtitle
            // gets the practice label only when provider equals "fake"; a null or any other
            // provider yields null, and StatusLine then adds no suffix.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    stringResource(R.string.app_name),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.semantics { heading() },
                )
                // During a practice, show who's actually answering.
                StatusLine(
                    status,
                    chat.provider?.takeIf { it == "fake" }?.let { stringResource(R.string.provider_practice) },
                )
            }
            // With AI off the shortcut is not composed at all, so the header holds only the
            // avatar, title and menu.
            if (aiOn) RoundButton(R.drawable.ic_wave, label = R.string.mic_label, onClick = voice.onMic)
            // The Box wraps the button and the menu together so the DropdownMenu anchors its popup
            // to the button's position.
            Box(contentAlignment = Alignment.TopStart) {
                RoundButton(R.drawable.ic_more, label = R.string.menu_more, onClick = { menu = true })
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Disabled on an empty chat and while waitingFor holds a pending reply; the
                    // composer below is locked by the same waitingFor check.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.button_new_chat)) },
                        onClick = { menu = false; onNewChat() },
                        enabled = chat.messages.isNotEmpty() && chat.waitingFor == null,
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.screen_history)) },
                        onClick = { menu = false; onHistory() },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.screen_settings)) },
                        onClick = { menu = false; onSettings() },
                    )
                }
            }
        }

        // The cat only shows when the body is at least 240dp tall.
        BoxWithConstraints(Modifier.weight(1f)) {
            // The comparison is strict: a body 239dp tall hides the cat, one 240dp tall can show
            // it.
            val cram = maxHeight < MIN_ROOM_FOR_CAT_DP.dp
            Column(Modifier.fillMaxSize()) {
                // The cat also stays hidden in the IDLE pose, whatever the height.
                if (mood.pose != MascotState.IDLE && !cram) CatRow(mood, catMoves)
                // The offer is passed only to MessageList, so an initiative bubble cannot appear
                // while the chat has no messages.
                if (chat.messages.isEmpty()) {
                    ScrollingBody {
                        Text(stringResource(R.string.chat_empty_title))
                    }
                } else {
                    // Weight 1 lets the list fill whatever height the cat row leaves in the body.
                    MessageList(
                        chat.messages, setUp, aiOn, onRetry, onSetUp, liveSince, cardActions,
                        Modifier.weight(1f), offer = offer,
                    )
                }
            }
        }

        // Placed between the body and the composer so the warning stays visible regardless of how
        // far the list is scrolled.
        if (chat.unsaved) {
            Text(
                stringResource(R.string.chat_unsaved),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                    // Announced to screen readers when it appears.
                    .semantics { liveRegion = LiveRegionMode.Polite },
                textAlign = TextAlign.Center,
                color = BrandTheme.colors.warning,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The composer's draft and text changes are owned by the caller; onSend is wired straight
        // through, and this screen never clears the draft itself.
        if (aiOn) {
            // While a reply is awaited the composer is locked.
            Composer(draft, onDraftChange, onSend, canSend = chat.waitingFor == null, voice = voice)
        } else {
            // AI off: a note that points to the settings instead of the composer.
            AiOffNote(onSettings = onSettings)
        }
    }
}

/**
 * The status lamp and its subtitle line. Lamp and text always go together.
 */
@Composable
private fun StatusLine(status: LinkStatus, who: String?) {
    val colors = BrandTheme.colors
    // The when covers every LinkStatus value without an else branch, so adding a status fails to
    // compile until it gets a label and colour here. Colours repeat (CHECKING and SETUP_NEEDED
    // both use warning, NOT_CHECKED and AI_OFF both use textMuted), so only the text tells those
    // pairs apart.
    val (words, lamp) = when (status) {
        LinkStatus.NOT_CHECKED -> R.string.chip_not_checked to colors.textMuted
        LinkStatus.CHECKING -> R.string.chip_checking to colors.warning
        LinkStatus.ONLINE -> R.string.chip_online to colors.success
        LinkStatus.OFFLINE -> R.string.chip_offline to colors.error
        LinkStatus.SETUP_NEEDED -> R.string.chip_setup_needed to colors.warning
        LinkStatus.AI_OFF -> R.string.chip_ai_off to colors.textMuted
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The 8dp circle has no semantics of its own, so screen readers get only the text, which
        // carries the same meaning as the colour.
        Box(Modifier.size(8.dp).background(lamp, CircleShape))
        // For example, ONLINE during a practice reads as the online label, " · ", then the
        // practice label; with who null it is the status label alone. The text stays muted in
        // every state; only the lamp changes colour.
        Text(
            stringResource(words) + if (who != null) " · $who" else "",
            color = colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
