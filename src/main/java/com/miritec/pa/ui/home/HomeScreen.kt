/*
 * The Home page and its tiles: the wordmark and status chip on top, a greeting by the time of
 * day, the cat, a finish-setup prompt while the assistant is not set up, the day heading, the quick
 * tools and ideas as two-per-row tiles, then the composer and the caller's bottom bar. A tile with
 * words hands them on through onWords; the one without words opens notes.
 */
package com.miritec.pa.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import java.time.LocalTime

import com.miritec.pa.R
import com.miritec.pa.connection.LinkStatus
import com.miritec.pa.ui.cat.CatHero
import com.miritec.pa.ui.cat.CatMood
import com.miritec.pa.ui.cat.CatSays
import com.miritec.pa.ui.cat.homeCatDp
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.common.StatusChip
import com.miritec.pa.ui.common.glass
import com.miritec.pa.ui.theme.BrandTextStyles
import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.ui.voice.Composer
import com.miritec.pa.ui.voice.VoiceUi

/** The quick tools; Notes has no words, so its tile opens the notes. */
val TOOLS = listOf(
    Shortcut(R.drawable.ic_note, R.string.tool_notes, null),
    Shortcut(R.drawable.ic_calculator, R.string.tool_calculator, R.string.tool_calculator_words),
    Shortcut(R.drawable.ic_timer, R.string.tool_timer, R.string.tool_timer_words),
    Shortcut(R.drawable.ic_translate, R.string.tool_translate, R.string.tool_translate_words),
)

/** Things to try; each hands its words to the chat. */
val IDEAS = listOf(
    Shortcut(R.drawable.ic_music, R.string.try_music, R.string.try_music_words),
    Shortcut(R.drawable.ic_calendar, R.string.try_plan, R.string.try_plan_words),
    Shortcut(R.drawable.ic_message, R.string.try_summarize, R.string.try_summarize_words),
    Shortcut(R.drawable.ic_video, R.string.try_youtube, R.string.try_youtube_words),
)

/** A glass tile: the shortcut's icon over its label. */
@Composable
fun IdeaTile(idea: Shortcut, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        onClick = onClick,
        modifier = modifier.glass(RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
        contentColor = BrandTheme.colors.text,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(painterResource(idea.icon), contentDescription = null, tint = BrandTheme.colors.accent)
            Text(stringResource(idea.label), style = MaterialTheme.typography.titleSmall)
        }
    }
}

/** The Home page. */
@Composable
fun HomeScreen(
    setUp: Boolean,
    status: LinkStatus,
    mood: CatMood,
    catMoves: Boolean,
    draft: String,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    voice: VoiceUi,
    onSetUp: () -> Unit,
    onWords: (String) -> Unit,
    onNotes: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    SignalScreen {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.wordmark), style = BrandTextStyles.pixelAccent)
            StatusChip(status)
        }
        ScrollingBody {
            val hour = LocalTime.now().hour
            Text(
                stringResource(
                    when {
                        hour < 12 -> R.string.greeting_morning
                        hour < 18 -> R.string.greeting_afternoon
                        else -> R.string.greeting_evening
                    },
                ),
                style = MaterialTheme.typography.headlineMedium,
            )
            // The cat takes the size the screen's height leaves room for, or only its words.
            val catDp = homeCatDp(LocalConfiguration.current.screenHeightDp.toFloat())
            if (catDp > 0) CatHero(mood, catMoves, catDp.dp) else CatSays(mood)
            if (!setUp) {
                GlassButton(stringResource(R.string.home_finish_setup), onSetUp, Modifier.fillMaxWidth())
            }
            dayHeadingContent()
            Text(stringResource(R.string.quick_tools), style = MaterialTheme.typography.titleMedium)
            Tiles(TOOLS, onWords, onNotes)
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.home_ideas_lead))
                    withStyle(SpanStyle(color = BrandTheme.colors.accent)) {
                        append(stringResource(R.string.home_ideas_accent))
                    }
                },
                style = MaterialTheme.typography.titleMedium,
            )
            Tiles(IDEAS, onWords, onNotes)
        }
        Composer(draft, onDraftChange, onSend, canSend, voice, home = true)
        bottomBar()
    }
}

/** Shortcuts two per row; a tile sends its words, or opens notes when it has none. */
@Composable
private fun Tiles(shortcuts: List<Shortcut>, onWords: (String) -> Unit, onNotes: () -> Unit) {
    shortcuts.chunked(2).forEach { pair ->
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            pair.forEach { idea ->
                val words = idea.words?.let { stringResource(it) }
                IdeaTile(idea, { if (words == null) onNotes() else onWords(words) }, Modifier.weight(1f))
            }
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
