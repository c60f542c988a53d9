/*
 * Three outcomes of a saved-address change; only Changed carries a disconnect result.
 */
package com.miritec.pa.connection

// Outcome of changing the saved server address.
sealed interface AddressChange {
    data class Changed(val disconnected: DisconnectResult?) : AddressChange
    data object Unchanged : AddressChange
    data object Invalid : AddressChange
}
