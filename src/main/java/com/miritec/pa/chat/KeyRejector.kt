/*
 * Adapts ConnectionRepository.keyRejected into a suspending callback that takes the rejected key
 * string.
 */
package com.miritec.pa.chat

import com.miritec.pa.connection.ConnectionRepository

internal class KeyRejector(private val receiver: ConnectionRepository) : suspend (String) -> Unit {
    override suspend fun invoke(key: String) = receiver.keyRejected(key)
}
