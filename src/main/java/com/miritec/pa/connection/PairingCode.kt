package com.miritec.pa.connection

const val PAIRING_CODE_LENGTH = 8

/** Uppercases, keeps only A-Z and 0-9, and cuts to [PAIRING_CODE_LENGTH] characters. */
fun cleanCode(input: String): String =
    input.uppercase()
        .filter { it in 'A'..'Z' || it in '0'..'9' }
        .take(PAIRING_CODE_LENGTH)
