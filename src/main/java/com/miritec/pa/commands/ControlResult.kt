/*
 * Lists every outcome a control command can report as a sealed set, so a `when` over them needs no
 * else branch.
 */
package com.miritec.pa.commands

/** The outcome of a control command. */
sealed interface ControlResult {
    data object NoTorch : ControlResult
    data object NeedsAccess : ControlResult
    data object PanelOpened : ControlResult
    /**
     * The only outcome that carries data.
     */
    data class BatteryLevel(val percent: Int, val charging: Boolean) : ControlResult
    data object Done : ControlResult
    data object Failed : ControlResult
}
