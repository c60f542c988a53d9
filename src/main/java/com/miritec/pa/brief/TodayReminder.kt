/*
 * A reminder's text paired with a Long time named at.
 */
package com.miritec.pa.brief

data class TodayReminder(val text: String, val at: Long)
