package com.miritec.pa.connection

import com.miritec.pa.health.HealthState

/**
 * Everything the Settings Connection section needs to render a status
 * line: has pairing happened, is the AI switch on, and what's the health
 * probe seeing.
 */
enum class LinkStatus {
    NOT_CHECKED,   // linked, not probed yet
    CHECKING,      // probing right now
    ONLINE,        // linked and the service is reachable
    OFFLINE,       // linked, but couldn't reach it
    SETUP_NEEDED,  // not linked yet
    AI_OFF,        // the AI switch is off
}

/** Pure mapping from model state to the line the owner reads. */
fun linkStatus(
    setUp: Boolean,
    health: HealthState,
    aiOn: Boolean = true,
): LinkStatus = when {
    !aiOn -> LinkStatus.AI_OFF
    !setUp -> LinkStatus.SETUP_NEEDED
    else -> when (health) {
        HealthState.NOT_CHECKED -> LinkStatus.NOT_CHECKED
        HealthState.CHECKING -> LinkStatus.CHECKING
        HealthState.ONLINE -> LinkStatus.ONLINE
        HealthState.OFFLINE -> LinkStatus.OFFLINE
    }
}
