/*
 * Adapts a per-memory key function to the index-based lookup a lazy list calls.
 */
package com.miritec.pa.ui.memory

import com.miritec.pa.memory.Memory

// Key for the position.
class MemoryScreenItemKey(
	private val key: (Memory) -> Any,
	private val items: List<Memory>,
) : (Int) -> Any {
	override operator fun invoke(index: Int): Any {
		return key(items[index])
	}
}
