package com.miritec.pa.memory

/**
 * What the memory screen should show: null memories until the first read has come back.
 */
data class MemoryState(
    val memories: List<Memory>? = null,
    val problem: MemoryProblem? = null
)
