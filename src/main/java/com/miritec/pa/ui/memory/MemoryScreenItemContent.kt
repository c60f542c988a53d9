/*
 * Renders one memory of a lazy list by its index and turns its edit and delete taps into writes to
 * state shared with the screen: the input text, the edited id and the id marked for deletion.
 */
package com.miritec.pa.ui.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.miritec.pa.memory.Memory

// itemContent: called on demand for one element (a @Composable function).
class MemoryScreenItemContent(
	private val items: List<Memory>,
	private val typed: MutableState<String>,
	private val editing: MutableState<Long?>,
	private val deleting: MutableState<Long?>,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		val memory = items[index]
		// Editing copies the memory's text into the input and remembers which one is edited.
		val onEdit = remember(typed, memory, editing) {
			{
				typed.value = memory.text
				editing.value = memory.id
			}
		}
		// Delete only records the id; nothing is removed here.
		val onDelete = remember(deleting, memory) {
			{
				deleting.value = memory.id
			}
		}
		MemoryLine(memory, onEdit, onDelete)
	}
}
