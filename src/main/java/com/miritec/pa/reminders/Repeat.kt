/*
 * Maps stored repeat codes to repeat kinds.
 */
package com.miritec.pa.reminders

/**
 * How often a reminder comes back, stored by its code.
 */
enum class Repeat(val code: Int) {
    NONE(0),
    DAILY(1),
    WEEKDAYS(2),
    WEEKLY(3);

    /**
     * Unknown codes, such as 7, fall back to NONE.
     */
    companion object {
        /** A code this phone does not know reads as a one-off. */
        fun of(code: Int): Repeat = entries.firstOrNull { it.code == code } ?: NONE
    }
}
