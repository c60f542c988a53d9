/*
 * Names the three ringer states: silent, vibrate and ring.
 */
package com.miritec.pa.commands

enum class RingerMode { SILENT, VIBRATE, RING }
