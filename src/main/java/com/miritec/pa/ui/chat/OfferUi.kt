package com.miritec.pa.ui.chat

/**
 * The offer card's actions for the message [messageId]. An action is null where the offer
 * has nothing left to do.
 */
class OfferUi(
    val messageId: Long,
    val undo: (() -> Unit)? = null,
    val delete: (() -> Unit)? = null,
    val keep: (() -> Unit)? = null,
)
