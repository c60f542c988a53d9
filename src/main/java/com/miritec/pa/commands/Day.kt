package com.miritec.pa.commands

/** Which day to look at. */
enum class Day { ANY, TODAY, TOMORROW }
