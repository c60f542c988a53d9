package com.miritec.pa.notes

/** Ways reading, saving or deleting notes can fail. */
enum class NoteProblem { UNREADABLE, NOT_SAVED, NOT_DELETED }
