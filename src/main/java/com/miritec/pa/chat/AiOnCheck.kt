/*
 * Wraps ConnectionRepository.aiOn as a suspending yes-or-no check for callers expecting a
 * function.
 */
package com.miritec.pa.chat

import com.miritec.pa.connection.ConnectionRepository

internal class AiOnCheck(private val receiver: ConnectionRepository) : suspend () -> Boolean {
    override suspend fun invoke() = receiver.aiOn()
}
