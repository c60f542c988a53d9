/*
 * Keeps a Compose-observable copy of the heard settings, the inbox count and the list of
 * launchable apps for one screen. Every action writes through to HeardSettings or HeardStore first
 * and then calls refresh, which reloads each field from there. The screen therefore only ever
 * shows stored values, never the value it just passed in.
 */
package com.miritec.pa.heard

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.miritec.pa.ui.heard.PickableApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the Messages screen. [apps] fills in asynchronously, after the list of
 * launchable apps has been read off the main thread. [refresh] re-reads the settings.
 */
class MessagesViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = HeardSettings(application)

    var on by mutableStateOf(settings.on)
        private set

    var accessAllowed by mutableStateOf(settings.accessAllowed())
        private set

    var picked by mutableStateOf(settings.apps)
        private set

    /** Messages waiting in the inbox, as of the last [refresh]. */
    var waiting by mutableIntStateOf(HeardStore.inbox.count())
        private set

    /** Empty until the package scan finishes. */
    var apps by mutableStateOf<List<PickableApp>>(emptyList())
        private set

    fun refresh() {
        on = settings.on
        accessAllowed = settings.accessAllowed()
        picked = settings.apps
        waiting = HeardStore.inbox.count()

        // The scan runs only while the list is empty. A scan that finds no apps leaves it empty,
        // so the next refresh scans again.
        if (apps.isEmpty()) {
            // Scan the packages on IO, then set the state back on the view model's scope.
            viewModelScope.launch {
                // The assignment runs after withContext returns, on viewModelScope's main
                // dispatcher, so the Compose state is never written from an IO thread.
                apps = withContext(Dispatchers.IO) {
                    val packages = getApplication<Application>().packageManager
                    val ownPackage = getApplication<Application>().packageName
                    packages
                        .queryIntentActivities(
                            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                            0,
                        )
                        .map { PickableApp(it.loadLabel(packages).toString(), it.activityInfo.packageName) }
                        // Leave this app out of the list.
                        .filterNot { it.pkg == ownPackage }
                        .distinctBy { it.pkg }
                        .sortedBy { it.label.lowercase() }
                }
            }
        }
    }

    fun switch(value: Boolean) {
        settings.on = value
        refresh()
    }

    fun pick(pkg: String, wanted: Boolean) {
        // The whole apps value is rebuilt with pkg added or removed and then stored again. The
        // refresh that follows reads it back into picked.
        settings.apps = if (wanted) settings.apps + pkg else settings.apps - pkg
        refresh()
    }

    fun clear() {
        HeardStore.inbox.clear()
        refresh()
    }

    /** Makes the settings forget what they hold, then refreshes. */
    fun erase(): Boolean {
        settings.forget()
        refresh()
        // There is no failing path, so this always returns true.
        return true
    }
}
