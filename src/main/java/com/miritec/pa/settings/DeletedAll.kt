package com.miritec.pa.settings

import com.miritec.pa.connection.DisconnectResult

/**
 * What one delete-all pass did — [connection] is null when there was no connection to forget or forgetting it failed.
 */
data class DeletedAll(val complete: Boolean, val connection: DisconnectResult?)
