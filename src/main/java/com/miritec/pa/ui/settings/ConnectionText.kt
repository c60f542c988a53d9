package com.miritec.pa.ui.settings

/**
 * A headline and a hint, each given as a string resource id.
 */
private data class ConnectionText(
    val title: Int,
    val hint: Int,
)
