/*
 * Models an item detail as either free text or an hours, minutes and seconds duration.
 */
package com.miritec.pa.chat

/** A detail to show for an item: its words, or a duration. */
sealed interface Detail {
    data class Words(val text: String) : Detail

    data class Duration(val hours: Int, val minutes: Int, val seconds: Int) : Detail
}
