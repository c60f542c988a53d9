/*
 * Each UI action launches a coroutine in viewModelScope that forwards to the Lists object. The UI
 * sees the outcome only when that object calls back with a new ListsState, which replaces state.
 * eraseLists instead suspends, so the caller can await its Boolean.
 */
package com.miritec.pa.lists

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Holds the lists state for the UI, kept up to date by the on-device lists store.
 */
class ListsViewModel(application: Application) : AndroidViewModel(application) {

    var state by mutableStateOf(ListsState())
        private set
    /**
     * Declared after state so the callback's writes land on a property that is already
     * initialised.
     */
    private val lists: Lists = phoneLists(application) { state = it }

    /** Pull the lists from the database. */
    fun refresh() {
        viewModelScope.launch { lists.refresh() }
    }

    fun add(list: String, text: String) {
        // Lists.add takes a list of texts, so the single entry is wrapped.
        viewModelScope.launch { lists.add(list, listOf(text)) }
    }

    fun setDone(id: Long, done: Boolean) {
        viewModelScope.launch { lists.setDone(id, done) }
    }

    fun delete(id: Long) {
        viewModelScope.launch { lists.delete(id) }
    }

    fun clearDone(list: String) {
        viewModelScope.launch { lists.clearDone(list) }
    }

    fun deleteList(list: String) {
        viewModelScope.launch { lists.deleteList(list) }
    }

    /** Permanently clear every list. */
    suspend fun eraseLists(): Boolean = lists.deleteAll()
}
