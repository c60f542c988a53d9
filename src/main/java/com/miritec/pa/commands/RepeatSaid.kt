package com.miritec.pa.commands

import com.miritec.pa.reminders.Repeat
import java.time.DayOfWeek

// A spoken repeat: how often, on which weekday if one was named, and whether it meant morning or evening.
data class RepeatSaid(val repeat: Repeat, val weekday: DayOfWeek? = null, val pm: Boolean? = null)
