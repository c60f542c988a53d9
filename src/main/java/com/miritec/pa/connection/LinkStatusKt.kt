@file:JvmName("LinkStatusKt")

package com.miritec.pa.connection

import com.miritec.pa.health.HealthState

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
