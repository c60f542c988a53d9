/*
 * Keeps the WhatsApp package order and the number-to-digits step outside the runner class, so the
 * conversion runs with any completing lambda.
 */
@file:JvmName("ActionRunnerKt")

package com.miritec.pa.actions

/** The WhatsApp packages, in the order they are tried. */
internal val WHATSAPPS = listOf("com.whatsapp", "com.whatsapp.w4b")

/**
 * The E.164 digit string a WhatsApp `wa.me` link needs from whatever was stored,
 * or `null` when no digit survives. A number already in international form
 * (leading `+`) is used as typed; one that is not is normalized through
 * [complete], which holds the only Android dependency of this conversion.
 */
fun internationalDigits(number: String, complete: (local: String) -> String?): String? {
    // Trimming is only for the check; spaces left in are removed below.
    val e164 = if (number.trim().startsWith("+")) number else complete(number)
    // Every non-digit is dropped, so "+44 (20) 7946-0000" gives "442079460000". A null result, or
    // one without digits, gives null.
    return e164?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() }
}
