/*
 * Holds the reminders screen's observable state and permission flags; reminder updates arrive
 * through a callback that replaces the state, and every change runs on the view model's scope.
 */
package com.miritec.pa.reminders

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * The owner of the reminders screen's state, built over the phone's own reminders.
 */
class RemindersViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Compose state, so assigning a new RemindersState redraws the screen; only the callback
     * passed to phoneReminders assigns it.
     */
    var state: RemindersState by mutableStateOf(RemindersState())
        private set

    /** May the phone show a notification when a reminder fires. */
    var canNotify by mutableStateOf(true)
        private set

    /** May the alarms be exact, so a reminder fires on its minute rather than near it. */
    var onTime by mutableStateOf(true)
        private set

    /** The phone's own reminders; every change is streamed into [state]. */
    private val reminders: Reminders = phoneReminders(application) { state = it }

    init {
        // Runs once, when the model is built.
        viewModelScope.launch { restoreReminders(application) }
    }

    fun refresh() {
        // Runs synchronously, so both flags are current before the launched reload finishes.
        checkPermissions()
        viewModelScope.launch { reminders.refresh() }
    }

    fun checkPermissions() {
        canNotify = notificationsAllowed(getApplication())
        onTime = exactTimingAllowed(getApplication())
    }

    /** One reminder, by id. */
    fun delete(id: Long) {
        viewModelScope.launch { reminders.delete(id) }
    }

    fun deletePast() {
        // Takes past from the state at launch time and deletes each reminder in turn, most recent
        // first.
        viewModelScope.launch { state.past.forEach { reminders.delete(it.id) } }
    }

    fun deleteAll() {
        viewModelScope.launch { reminders.deleteAll() }
    }

    /** Erase every reminder; the result is what [Reminders.deleteAll] reports. */
    suspend fun eraseReminders(): Boolean = reminders.deleteAll()
}
