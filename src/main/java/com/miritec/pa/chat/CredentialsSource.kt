/*
 * Exposes ConnectionRepository.credentials as a suspending supplier whose result may be null, for
 * callers expecting a function.
 */
package com.miritec.pa.chat

import com.miritec.pa.connection.ConnectionRepository
import com.miritec.pa.connection.Credentials

internal class CredentialsSource(private val receiver: ConnectionRepository) : suspend () -> Credentials? {
    override suspend fun invoke() = receiver.credentials()
}
