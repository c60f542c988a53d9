/*
 * Draws the messages settings screen entirely from its parameters and keeps no state of its own.
 * Every switch, button and app pick is passed up through a callback, and the screen only shows the
 * new value once the caller recomposes it with updated arguments. The list always holds a header
 * and the master switch. When on is true it adds an access notice, an optional pending-count row,
 * a section title and one switch row per app. App picks are matched by package string, comparing
 * picked against each PickableApp.pkg.
 */
package com.miritec.pa.ui.heard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miritec.pa.R
import com.miritec.pa.ui.common.BackBar
import com.miritec.pa.ui.common.GlassButton
import com.miritec.pa.ui.common.GlassRow
import com.miritec.pa.ui.common.SignalScreen
import com.miritec.pa.ui.theme.BrandTheme

/**
 * Flipping a control never changes what is drawn by itself; for example, turning the master switch
 * calls onSwitch(true), but it stays off until the caller passes on = true.
 */
@Composable
fun MessagesScreen(
    on: Boolean,
    accessAllowed: Boolean,
    apps: List<PickableApp>,
    picked: Set<String>,
    waiting: Int,
    onSwitch: (Boolean) -> Unit,
    onAllowAccess: () -> Unit,
    onPick: (String, Boolean) -> Unit,
    onClear: () -> Unit,
    onBack: () -> Unit,
) {
    val colors = BrandTheme.colors
    SignalScreen {
        BackBar(stringResource(R.string.screen_messages), onBack)
        // weight(1f) makes the list take the space left below BackBar in SignalScreen's layout, so
        // a long app list scrolls instead of pushing past the screen.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { messagesHeader() }
            item {
                GlassRow {
                    Row(
                        Modifier.weight(1f).padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.messages_switch),
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The switch reports the requested value to onSwitch and shows only the on
                        // parameter.
                        Switch(checked = on, onCheckedChange = onSwitch)
                    }
                }
            }
            // The rest of the list is only shown while the feature is switched on
            if (on) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Only the accessAllowed flag is read here; when it is false, a warning
                        // text and a full-width button that calls onAllowAccess replace the muted
                        // confirmation line.
                        if (accessAllowed) {
                            Text(
                                stringResource(R.string.messages_access_on),
                                color = colors.textMuted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            Text(
                                stringResource(R.string.messages_access_needed),
                                color = colors.warning,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            GlassButton(
                                stringResource(R.string.messages_allow_access),
                                onAllowAccess,
                                Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
                // A zero or negative count hides this row. A positive count fills the string's
                // format argument, so waiting = 3 shows 3 in the text. onClear is called with no
                // arguments.
                if (waiting > 0) {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                stringResource(R.string.messages_waiting, waiting),
                                Modifier.weight(1f),
                            )
                            TextButton(onClick = onClear) {
                                clearLabel()
                            }
                        }
                    }
                }
                item {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            stringResource(R.string.messages_pick_apps),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The warning depends only on picked being empty, not on apps. Any entry
                        // in picked, even one matching no listed app, hides it.
                        if (picked.isEmpty()) {
                            Text(
                                stringResource(R.string.messages_no_apps),
                                color = colors.warning,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // Keying rows by pkg keeps each row's identity when apps is reordered, so pkg
                // values must be unique within apps.
                items(apps, key = { it.pkg }) { app ->
                    GlassRow {
                        Row(
                            Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                app.label,
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // The row is checked when its pkg is in picked. A toggle calls onPick
                            // with that pkg and the requested state, for example onPick(app.pkg,
                            // false) when the user turns the row off.
                            Switch(checked = app.pkg in picked, onCheckedChange = { onPick(app.pkg, it) })
                        }
                    }
                }
            }
        }
    }
}

/** What the messages feature does, above the switch. */
@Composable
private fun messagesHeader() = Text(
    stringResource(R.string.messages_intro),
    color = BrandTheme.colors.textMuted,
    style = MaterialTheme.typography.bodyMedium,
)

@Composable
private fun clearLabel() = Text(stringResource(R.string.messages_clear))
