package com.miritec.pa.contacts

/** What a contact lookup came back with. */
sealed interface Lookup {
    /** The matching contacts. */
    data class Found(val contacts: List<Contact>) : Lookup
    /** The contacts permission is missing. */
    data object NoPermission : Lookup
}
