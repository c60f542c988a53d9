/*
 * Probe lifecycle: unrun, in flight, then online or offline.
 */
package com.miritec.pa.health

/**
 * Reachability state of the backend health probe.
 */
enum class HealthState {
    NOT_CHECKED,

    CHECKING,

    ONLINE,

    OFFLINE,
}
