/*
 * Adapts a per-memory content-type function to the index-based lookup a lazy list calls.
 */
package com.miritec.pa.ui.memory

import com.miritec.pa.memory.Memory

// Content type for the position.
class MemoryScreenItemContentType(
	private val contentType: (Memory) -> Any?,
	private val items: List<Memory>,
) : (Int) -> Any? {
	override operator fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
