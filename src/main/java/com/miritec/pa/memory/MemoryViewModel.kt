/*
 * Keeps the memory screen's MemoryState in Compose state and hands each user action to the
 * phone's Memories, launched in viewModelScope so the work is cancelled when the view model is
 * cleared.
 */
package com.miritec.pa.memory

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class MemoryViewModel(application: Application) : AndroidViewModel(application) {

    /** Only the callback passed to phoneMemories assigns it. */
    var state: MemoryState by mutableStateOf(MemoryState())
        private set

    private val memories: Memories = phoneMemories(application) { state = it }

    fun refresh() {
        viewModelScope.launch { memories.refresh() }
    }

    /** A null [id] adds a new memory; an existing id edits that memory. */
    fun save(id: Long?, text: String) {
        viewModelScope.launch {
            if (id == null) memories.add(text) else memories.edit(id, text)
        }
    }

    fun delete(id: Long) {
        viewModelScope.launch { memories.delete(id) }
    }

    fun deleteAll() {
        viewModelScope.launch { memories.deleteAll() }
    }

    /** Erases all memories and reports the result. */
    suspend fun eraseMemories(): Boolean = memories.deleteAll()
}
