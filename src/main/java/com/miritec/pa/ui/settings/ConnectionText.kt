package com.miritec.pa.ui.settings

/**
 * A headline and a hint, each given as a string resource id.
 */
data class ConnectionText(
    val title: Int,
    val hint: Int,
)
