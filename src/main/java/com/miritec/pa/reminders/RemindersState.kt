package com.miritec.pa.reminders

/** What the reminders screen draws. */
data class RemindersState(
    /** Every reminder there is; null until the first read has come back. */
    val reminders: List<Reminder>? = null,
    val problem: ReminderProblem? = null,
) {
    /** Still to come. */
    val upcoming: List<Reminder> get() = reminders.orEmpty().filter { it.upcoming }

    /** Already fired, most recent first. */
    val past: List<Reminder> get() = reminders.orEmpty().filter { !it.upcoming }.sortedByDescending { it.at }
}
