package com.miritec.pa.contacts

/** A contact's name and number, with an optional [kind]. */
data class Contact(val name: String, val number: String, val kind: String?)
