/*
 * Builds the bounded list of turns sent with the next chat request from the stored messages.
 * historyToSend works in steps: it drops failed and local messages and turns text-less ones into
 * card notes. It then cuts each turn to a length cap and keeps the newest turns within the turn
 * and character limits. Finally it sheds the oldest turns until a worst-case request body fits the
 * byte limit. Lengths are counted in code points, and a photo on the newest user message goes onto
 * the last turn.
 */
package com.miritec.pa.chat

/** Bounds for what is sent with a turn. */
private const val MAX_TURNS = 20
private const val MAX_TOTAL_CHARS = 12000
const val MAX_MESSAGE_CHARS = 4000

/** Longest a timestamp and an id can be once written out on the wire. */
private const val LONGEST_TIME = "0000-00-00T00:00:00.000000000+00:00"
private const val LONGEST_ID = "00000000-0000-0000-0000-000000000000"

/** Size ceiling for a request body, in UTF-8 bytes. */
private const val MAX_BODY_BYTES = 64 * 1024

/** How many characters are in [text]. Counted one per code point, rather than the two UTF-16 units
 *  `length` reports for characters outside the Basic Multilingual Plane. */
fun characters(text: String): Int = text.codePointCount(0, text.length)

/** At most [MAX_MESSAGE_CHARS] characters of [message], never through the middle of a character. */
private fun cut(message: String): String =
    if (characters(message) <= MAX_MESSAGE_CHARS) {
        message
    } else {
        // offsetByCodePoints gives the UTF-16 index just after 4000 code points, so a surrogate
        // pair is never split.
        message.substring(0, message.offsetByCodePoints(0, MAX_MESSAGE_CHARS))
    }

/**
 * The history the next turn carries: the messages that neither failed nor were local, each cut to
 * [MAX_MESSAGE_CHARS]. A message with no text stands in as a note of the cards it showed, or is
 * dropped when it showed none.
 *
 * At most [MAX_TURNS] turns and [MAX_TOTAL_CHARS] characters are kept, and older turns are given up
 * until the request body fits in [MAX_BODY_BYTES].
 *
 * If the newest message is the user's and carries a photo, the last turn carries it.
 */
fun historyToSend(messages: List<ChatMessage>): List<Turn> {
    val valid = messages.filter { it.failure == null && !it.local }
    val all =
        valid.mapNotNull { msg ->
            // A message with no text stands in as a note of the cards it showed.
            val content = msg.text.ifEmpty { cardNote(msg) }
            // A message with neither text nor cards maps to null, and mapNotNull drops it.
            content.ifEmpty { null }?.let { Turn(msg.role, cut(it)) }
        }
    // With 20 turns or fewer, takeLast keeps them all.
    val bounded = all.takeLast(MAX_TURNS)

    // Walk back from the newest turn, stopping before the total would exceed what we'll carry.
    var carry = bounded
    var total = 0
    // The iterator starts past the end, so previous() walks from the newest turn to the oldest.
    val cursor = bounded.listIterator(bounded.size)
    while (cursor.hasPrevious()) {
        total += characters(cursor.previous().text)
        // For example, with turns of 5000 characters each, the running totals from the newest are
        // 5000, 10000 and then 15000. The third total exceeds 12000, so only the newest two turns
        // are kept.
        if (total > MAX_TOTAL_CHARS) {
            cursor.next() // step past this turn; it and every older turn are dropped
            // toList copies the view, so carry no longer depends on bounded.
            carry = bounded.subList(cursor.nextIndex(), bounded.size).toList()
            break
        }
    }

    // Written out with the widest time and id, the body has to fit in MAX_BODY_BYTES; turns are
    // given up from the old end until it does, keeping at least one.
    while (carry.size > 1 &&
        chatRequestBody(carry, LONGEST_TIME, LONGEST_ID).toByteArray(Charsets.UTF_8).size > MAX_BODY_BYTES
    ) {
        carry = carry.drop(1)
    }

    // A photo on the newest message, if the user sent it, goes on the last turn.
    val photo = messages.lastOrNull()
        ?.takeIf { it.role == Role.USER && it.failure == null && !it.local }
        ?.photo
    // When carry is empty, the photo is not sent.
    return if (photo != null && carry.isNotEmpty()) {
        carry.dropLast(1) + carry.last().copy(photo = photo)
    } else {
        carry
    }
}

/** A note naming the tools of the cards [message] showed, for a message with no text; empty when
 *  it showed none. */
private fun cardNote(message: ChatMessage): String =
    if (message.suggestions.isEmpty()) {
        ""
    } else {
        "[Card shown for: ${message.suggestions.joinToString { suggestion -> suggestion.tool }}. That request is dealt with.]"
    }
