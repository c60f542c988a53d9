package com.miritec.pa.connection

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
