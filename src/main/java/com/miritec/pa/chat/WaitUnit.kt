package com.miritec.pa.chat

/** The unit of a [Wait]. */
enum class WaitUnit { SECONDS, MINUTES, HOURS }
