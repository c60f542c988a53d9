package com.miritec.pa.brief

/**
 * What the morning brief has to work with beyond the date.
 */
data class BriefFacts(
    val reminders: List<TodayReminder>,
    /** Open item counts by list name. */
    val openItems: Map<String, Int>,
    /** The most recent note, if there is one. */
    val newestNote: String?,
)
