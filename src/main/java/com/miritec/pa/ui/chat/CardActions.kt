package com.miritec.pa.ui.chat

import com.miritec.pa.contacts.Contact
import com.miritec.pa.contacts.Lookup

/** Everything a card can ask for, and whether it is busy. */
class CardActions(
    val lookup: Lookup?,
    val busy: Boolean,
    val find: () -> Unit,
    val allowContacts: () -> Unit,
    val choose: (Contact) -> Unit,
    val yes: () -> Unit,
    val no: () -> Unit,
)
