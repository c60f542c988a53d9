/*
 * Sends a text through SmsManager and suspends until every part's sent report comes back, mapping
 * the outcome to an ActionStatus. A receiver on a fresh action counts the reports down and
 * completes a deferred value; the wait is bounded and the receiver is always unregistered.
 */
package com.miritec.pa.actions

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

private const val WAIT_MS = 30_000L

/**
 * Sends the text with SmsManager itself; it never opens the Messages app.
 */
class SmsSender(private val context: Context) {

    suspend fun send(number: String, body: String): ActionStatus {
        // A device without an SmsManager service returns NO_APP before any receiver is registered,
        // so there is nothing to unregister.
        val manager: SmsManager =
            context.getSystemService(SmsManager::class.java) ?: return ActionStatus.NO_APP

        // Unique per send: if two go out together, ours must be told apart from
        // theirs, and a stale one still queued from before must be ignored.
        val action = "${context.packageName}.SMS_SENT.${UUID.randomUUID()}"
        val outcome = CompletableDeferred<Boolean>()

        // One flag for the whole message. A long one arrives as several SMS and
        // each reports separately; we are done only when the last has, and it is
        // sent only if every one of them was.
        var remaining = 0
        var allSent = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // Any part not reporting RESULT_OK fails the whole message: with three parts
                // reporting OK, error, OK, the third report brings remaining to zero and completes
                // with false.
                if (resultCode != Activity.RESULT_OK) allSent = false
                remaining -= 1
                if (remaining == 0) outcome.complete(allSent)
            }
        }
        context.registerReceiver(
            receiver, IntentFilter(action),
            Context.RECEIVER_NOT_EXPORTED,
        )

        return try {
            val texts = manager.divideMessage(body)
            // This is set before anything is sent, so no report can arrive while the count is
            // still zero.
            remaining = texts.size

            // One report per part, every part.
            val reports = texts.indices.map { index ->
                PendingIntent.getBroadcast(
                    context, index,
                    // Package-scoped, so the broadcast is delivered only to this app.
                    Intent(action).setPackage(context.packageName),
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
                )
            }
            // Each part's PendingIntent uses its index as the request code, because otherwise
            // identical Intents would collapse into one; reports line up with texts by position.
            manager.sendMultipartTextMessage(number, null, texts, ArrayList(reports), null)

            // A carrier that swallows the report must never leave us waiting forever.
            when (withTimeoutOrNull(WAIT_MS) { outcome.await() }) {
                true -> ActionStatus.DONE
                false -> ActionStatus.FAILED
                null -> ActionStatus.UNCONFIRMED
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled caller is not told the text failed.
            throw e
        } catch (e: RuntimeException) {
            // No radio, no permission, no valid number: the message did not go out.
            ActionStatus.FAILED
        } finally {
            // This runs on every exit, including a timeout or cancellation, so no receiver
            // outlives the call.
            context.unregisterReceiver(receiver)
        }
    }
}
