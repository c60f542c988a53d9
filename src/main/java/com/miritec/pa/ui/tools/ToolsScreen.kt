/*
 * Builds the Tools page as a back bar, a scrolling body of tiles laid out two per row, and the
 * caller's bottom bar. The first rows tie fixed shortcuts to their own navigation callbacks. The
 * briefing tile resolves its words once and sends them through onWords. TOOLS and IDEAS are joined
 * and split into pairs, and each of those tiles either sends its resolved words or opens notes
 * when it has none. Every action goes through the caller's lambdas, and the screen keeps no state
 * of its own.
 */
package com.miritec.pa.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.miritec.pa.R
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.ScrollingBody
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.home.IDEAS
import com.miritec.pa.ui.home.IdeaTile
import com.miritec.pa.ui.home.Shortcut
import com.miritec.pa.ui.home.TOOLS

/**
 * Only BRIEF is given a words resource here; the other shortcuts pass null as their third
 * argument.
 */
private val REMINDERS = Shortcut(R.drawable.ic_timer, R.string.tool_reminders, null)
private val MEMORY = Shortcut(R.drawable.ic_lock, R.string.tool_memory, null)
private val LISTS = Shortcut(R.drawable.ic_list, R.string.tool_lists, null)
private val PHOTO = Shortcut(R.drawable.ic_camera, R.string.tool_photo, null)
private val MESSAGES = Shortcut(R.drawable.ic_message, R.string.tool_messages, null)
private val BRIEF = Shortcut(R.drawable.ic_sun, R.string.tool_brief, R.string.tool_brief_words)

/**
 * The Tools page — real tiles first (start and manage these), then the ideas to try (tap
 * one and its words are handed on).
 */
@Composable
fun ToolsScreen(
    onWords: (String) -> Unit,
    onNotes: () -> Unit,
    onReminders: () -> Unit,
    onMemory: () -> Unit,
    onLists: () -> Unit,
    onPhoto: () -> Unit,
    onMessages: () -> Unit,
    onBack: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    SignalScreen {
        BackBar(stringResource(R.string.screen_tools), onBack)
        ScrollingBody {
            // The real tools — open a surface, or start the thing.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on both tiles splits the row width equally, after the 12.dp gap.
                IdeaTile(REMINDERS, onReminders, Modifier.weight(1f))
                IdeaTile(MEMORY, onMemory, Modifier.weight(1f))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                IdeaTile(LISTS, onLists, Modifier.weight(1f))
                IdeaTile(PHOTO, onPhoto, Modifier.weight(1f))
            }
            // One tap sends the briefing words.
            val briefWords = stringResource(R.string.tool_brief_words)
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                IdeaTile(MESSAGES, onMessages, Modifier.weight(1f))
                // The lambda captures the string already resolved during composition, so a tap
                // does not need to read the resource again.
                IdeaTile(BRIEF, { onWords(briefWords) }, Modifier.weight(1f))
            }
            // The ideas to try — tap one and its words are handed on.
            (TOOLS + IDEAS).chunked(2).forEach { pair ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { idea ->
                        // A tile without words opens notes.
                        val words = idea.words?.let { stringResource(it) }
                        IdeaTile(idea, {
                            if (words == null) onNotes() else onWords(words)
                        }, Modifier.weight(1f))
                    }
                    // chunked(2) leaves a single item at the end when the count is odd, so 5 items
                    // give pairs of 2, 2 and 1, and the spacer keeps that last tile half width.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        bottomBar()
    }
}
