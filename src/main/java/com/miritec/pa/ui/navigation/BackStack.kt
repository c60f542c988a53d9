/*
 * Holds navigation as an immutable screen list; each change returns a new stack, and Home always
 * stays at the bottom.
 */
package com.miritec.pa.ui.navigation

// The navigation stack. Opening a screen pushes it; Back goes to the previous one.
// The Home entry can't be popped.
class BackStack private constructor(private val screens: List<Screen>) {

    constructor() : this(listOf(Screen.HOME))

    val current: Screen get() = screens.last()
    val canGoBack: Boolean get() = screens.size > 1

    // Open a screen (pushes it); no duplicate if already on top.
    fun open(screen: Screen): BackStack =
        if (screen == current) this else BackStack(screens + screen)

    // Go back one screen.
    fun back(): BackStack = if (canGoBack) BackStack(screens.dropLast(1)) else this

    // Save / restore the whole stack by screen names.
    fun save(): List<String> = screens.map { it.name }

    companion object {
        /**
         * Unknown names are dropped and each name goes through open, so a saved leading HOME
         * merges with the starting Home: [HOME, CHAT] restores two screens.
         */
        fun restore(names: List<String>): BackStack =
            names.mapNotNull { n -> Screen.entries.find { it.name == n } }
                 .fold(BackStack()) { stack, screen -> stack.open(screen) }
    }
}
