package com.miritec.pa.connection

/**
 * What happened when the link to the service was left: either the server
 * confirmed it, or only this phone forgot the link.
 */
enum class DisconnectResult {
    SERVER_TOLD,     // server confirmed
    ONLY_FORGOTTEN,  // couldn't reach it - only this phone is forgotten
}
