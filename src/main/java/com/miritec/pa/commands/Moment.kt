package com.miritec.pa.commands

import java.time.ZonedDateTime

/** A parsed moment: a clock time, plus whether it falls tomorrow. */
data class Moment(val at: ZonedDateTime, val tomorrow: Boolean)
