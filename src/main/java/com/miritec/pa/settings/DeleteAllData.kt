/*
 * Runs a full data wipe through injected deleters and folds their outcomes into a DeletedAll.
 */
package com.miritec.pa.settings

import com.miritec.pa.connection.DisconnectResult
import java.io.IOException

/**
 * Delete-all, decomposed: each store's deleter runs in turn and reports whether it succeeded.
 *
 * The order: data first, connection last. The result is complete only if every data
 * deleter succeeded.
 */
suspend fun deleteAllData(
    deleteChats: suspend () -> Boolean,
    deleteNotes: suspend () -> Boolean,
    deleteReminders: suspend () -> Boolean,
    deleteMemories: suspend () -> Boolean,
    forgetConnection: suspend () -> DisconnectResult?,
): DeletedAll {
    // All four run in this order before the connection is touched; a false from one does not stop
    // the rest.
    val results = listOf(deleteChats(), deleteNotes(), deleteReminders(), deleteMemories())
    // An I/O failure while forgetting the connection counts as an incomplete delete.
    return try {
        DeletedAll(results.all { it }, forgetConnection())
    } catch (e: IOException) {
        // The data deleters have already run here, but their results are not reported.
        DeletedAll(false, null)
    }
}
