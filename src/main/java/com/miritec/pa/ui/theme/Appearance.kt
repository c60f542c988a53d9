/*
 * Keeps the chosen appearance in a private preferences file under its enum name and passes its
 * night mode to UiModeManager. useAppearance saves and then applies; savedAppearance only reads
 * the saved choice back.
 */
package com.miritec.pa.ui.theme

import android.app.UiModeManager
import android.content.Context
import androidx.core.content.edit
import com.miritec.pa.R

/**
 * The appearance the user can choose: [mode] is the night mode handed to [UiModeManager],
 * [words] the string resource that names it.
 */
enum class Appearance(val mode: Int, val words: Int) {
    LIGHT(UiModeManager.MODE_NIGHT_NO, R.string.appearance_light),
    DARK(UiModeManager.MODE_NIGHT_YES, R.string.appearance_dark),
    SYSTEM(UiModeManager.MODE_NIGHT_AUTO, R.string.appearance_system),
}

private const val FILE = "look"

private const val KEY = "appearance"

/** The value last kept; dark when there is none. */
fun savedAppearance(context: Context): Appearance {
    val saved = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null)
    // A missing or unmatched name, such as one left by a renamed entry, yields DARK.
    return Appearance.entries.firstOrNull { it.name == saved } ?: Appearance.DARK
}

/**
 * Remembers the choice and applies it at once.
 */
fun useAppearance(context: Context, appearance: Appearance) {
    context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit { putString(KEY, appearance.name) }
    // The saved name and the applied mode come from the same entry, so what is read back later
    // matches what is shown now.
    context.getSystemService(UiModeManager::class.java)?.setApplicationNightMode(appearance.mode)
}
