/*
 * Returns null whatever the item, so every item shares one content type.
 */
package com.miritec.pa.ui.memory

// Default content type: every item gets null.
object MemoryScreenNullContentType : (Any?) -> Any? {
	override operator fun invoke(item: Any?): Any? {
		return null
	}
}
