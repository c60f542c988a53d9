package com.miritec.pa.memory

/** Ways reading, saving or deleting memories can fail. */
enum class MemoryProblem { UNREADABLE, NOT_SAVED, NOT_DELETED }
