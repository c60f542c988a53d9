package com.miritec.pa.actions

import com.miritec.pa.contacts.Contact

/**
 * What has to be settled with the user before an action can run. Finding no
 * person and finding several are kept apart, because each needs a different
 * answer: several can be resolved by asking which one, none cannot.
 */
sealed interface Ask {
    /** One person answers to it (or no person is needed) — that is who the action goes to. */
    data class Confirm(val action: PhoneAction, val contact: Contact?) : Ask

    /** Such a name, and more than one answers to it. Worth asking. */
    data object Several : Ask

    /** The contact list could not be read. Asking back would not resolve it. */
    data object NeedsContacts : Ask

    /** No contact answers to this name. */
    data class Nobody(val name: String) : Ask
}
