/*
 * Holds the Compose state for the server connection, sign-in, first-run setup and settings, and
 * reads and writes all stored values through one ConnectionRepository. Each user action launches a
 * coroutine in viewModelScope. Settings changes go through work, and sign-in steps go through
 * signInStep. Each of those runs only one block at a time and drops any call made while one is
 * busy. Anything that changes the connection ends with checkAgain, which restarts check: check
 * re-reads the stored info and probes the server only when the AI switch is on.
 */
package com.miritec.pa.connection

import android.app.Activity
import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.miritec.pa.auth.AuthOutcome
import com.miritec.pa.auth.FirebaseSignIn
import com.miritec.pa.auth.SignInProgress
import com.miritec.pa.auth.SignInState
import com.miritec.pa.auth.toProgress
import com.miritec.pa.health.HealthClient
import com.miritec.pa.health.HealthState
import com.miritec.pa.settings.deleteAllData
import com.miritec.pa.settings.DeletedAll
import com.miritec.pa.voice.VoiceLanguage

import java.io.IOException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns the connection, sign-in and setup state.
 */
class ConnectionViewModel(application: Application) : AndroidViewModel(application) {

    /** The running server check, if any; a second [check] returns while it runs instead of starting another. */
    private var checkJob: Job? = null

    /**
     * Every stored read and write in this class goes through this repository, so info is always
     * refreshed from it after a change rather than patched in memory.
     */
    private val repository = ConnectionRepository(
        DataStoreConnectionStore(application),
        KeystoreBox(),
        ServerClient(),
    )

    /** Null until the first read lands — the only way to tell "not yet" from "not set up". */
    var info by mutableStateOf<ConnectionInfo?>(null)
        private set

    /**
     * Set to CHECKING only while a probe runs; it goes back to NOT_CHECKED whenever the AI switch
     * is off, the address changes or data is deleted.
     */
    var health by mutableStateOf(HealthState.NOT_CHECKED)
        private set

    var setupProgress by mutableStateOf(SetupProgress.WAITING)
        private set

    private val app: Application
        get() = getApplication()

    /**
     * Replaced as a whole by each sign-in step, so fields from an earlier step never linger unless
     * copied on purpose.
     */
    var signIn by mutableStateOf(SignInState())
        private set

    /** Combined view of setup, server health and the AI switch. */
    val status: LinkStatus
        get() = info?.let { linkStatus(it.setUp, health, it.aiOn) } ?: LinkStatus.NOT_CHECKED

    /** Refreshes the stored info and probes the server, unless a check is already running. */
    fun check() {
        // A finished or cancelled job is no longer active, so only a check that is still running
        // blocks a new one.
        if (checkJob?.isActive == true) return
        checkJob = viewModelScope.launch {
            val info = refresh()
            // With cloud answers off there is nothing to probe, so health stays NOT_CHECKED and
            // status reflects only setup and the switch.
            if (!info.aiOn) {
                health = HealthState.NOT_CHECKED
                return@launch
            }
            health = HealthState.CHECKING
            // checkServer gives a nullable result: true maps to ONLINE, false to OFFLINE, and null
            // (no probe made) back to NOT_CHECKED.
            health = when (repository.checkServer { HealthClient(it).isHealthy() }) {
                true -> HealthState.ONLINE
                false -> HealthState.OFFLINE
                null -> HealthState.NOT_CHECKED
            }
        }
    }

    /** Cancels any running check and starts a fresh one. */
    fun checkAgain() {
        // Cancelling first is needed because check returns early while the old job is still
        // active; a cancelled job stops counting as active at once.
        checkJob?.cancel()
        check()
    }

    /** Reads the stored info; the first time, it also asks for the setup screen and marks the welcome as seen. */
    private suspend fun refresh(): ConnectionInfo {
        val current = repository.info()
        // If the write below fails, the stored flag stays false, so the next refresh asks for the
        // setup screen again.
        if (!current.welcomed) {
            setupWanted = true
            try {
                repository.markWelcomed()
            } catch (failure: IOException) {
                // Ignored: the info is shown as welcomed either way.
            }
        }
        // The copy marks the shown info as welcomed even when markWelcomed failed.
        return current.copy(welcomed = true).also { info = it }
    }

    /**
     * Clears the request so the setup screen is opened once per request, not again on every
     * recomposition.
     */
    fun setupOpened() {
        setupWanted = false
    }

    fun startSetup() {
        // Clears an old result when the screen reopens, but leaves a running attempt visible as
        // CONNECTING.
        if (setupProgress != SetupProgress.CONNECTING) {
            setupProgress = SetupProgress.WAITING
        }
    }

    fun setUp(code: String) {
        // Guards against a double submit: a second code is ignored while one is connecting.
        if (setupProgress == SetupProgress.CONNECTING) return
        setupProgress = SetupProgress.CONNECTING
        viewModelScope.launch {
            val result = repository.setUp(code)
            // Re-read whatever the result, since a failed attempt may still have changed stored
            // state.
            info = repository.info()
            setupProgress = when (result) {
                is SetUpResult.Connected ->
                    if (result.firstTime) SetupProgress.CONNECTED_FIRST else SetupProgress.CONNECTED
                SetUpResult.BadCode -> SetupProgress.BAD_CODE
                SetUpResult.Unreachable -> SetupProgress.UNREACHABLE
                SetUpResult.Failed -> SetupProgress.FAILED
            }
            // Only a successful connection clears an earlier disconnect or address notice.
            if (result is SetUpResult.Connected) notice = null
            checkAgain()
        }
    }

    /** Disconnects, signs out and re-reads the stored state. */
    fun disconnect() = work {
        // Clears the old delete summary so it is not shown next to the new disconnect notice.
        deleted = null
        notice = repository.disconnect()
        // If disconnect throws IOException, the sign-out and reset below are skipped and work only
        // re-reads the info.
        FirebaseSignIn.signOut(app)
        signIn = SignInState()
        info = repository.info()
    }

    fun startSignIn() {
        // Keeps a pending VERIFY_EMAIL state so a user who leaves and returns can still check
        // verification.
        if (!signIn.working && signIn.progress != SignInProgress.VERIFY_EMAIL) {
            signIn = SignInState()
        }
    }

    fun signInWithGoogle(activity: Activity) = signInStep {
        FirebaseSignIn.withGoogle(activity)
    }

    fun signInWithEmail(email: String, password: String) = signInStep {
        FirebaseSignIn.withEmail(app, email, password)
    }

    fun createAccount(email: String, password: String) = signInStep {
        FirebaseSignIn.createAccount(app, email, password)
    }

    fun checkVerified() = signInStep {
        FirebaseSignIn.checkVerified(app)
    }

    fun sendVerificationAgain() = signInStep {
        FirebaseSignIn.sendVerificationAgain(app)
    }

    fun resetPassword(email: String) = signInStep {
        FirebaseSignIn.resetPassword(app, email)
    }

    /** Runs one sign-in step at a time; a proof of identity goes straight on to the server. */
    private fun signInStep(step: suspend () -> AuthOutcome) {
        // One step at a time: taps during a running step are dropped, not queued.
        if (signIn.working) return
        signIn = signIn.copy(working = true)
        viewModelScope.launch {
            signIn = try {
                // A Proof token goes straight to finishSignIn, so the server exchange shares this
                // try block and its IOException handling.
                when (val outcome = step()) {
                    is AuthOutcome.Proof -> finishSignIn(outcome.idToken)
                    is AuthOutcome.VerifyEmail -> SignInState(SignInProgress.VERIFY_EMAIL, outcome.email)
                    else -> SignInState(outcome.toProgress(), signIn.email)
                }
            } catch (failure: IOException) {
                // The email is not carried into a failed state, unlike the else branch, which
                // keeps signIn.email.
                SignInState(SignInProgress.FAILED)
            }
        }
    }

    /**
     * Maps the repository result to sign-in progress; for example, BadCode becomes REFUSED because
     * the server turned the token down.
     */
    private suspend fun finishSignIn(idToken: String): SignInState {
        val result = repository.signIn(idToken)
        info = repository.info()
        if (result is SetUpResult.Connected) notice = null
        // Restarts the health probe before returning, so health follows the new connection.
        checkAgain()
        return SignInState(
            when (result) {
                is SetUpResult.Connected ->
                    if (result.firstTime) SignInProgress.DONE_FIRST else SignInProgress.DONE
                SetUpResult.BadCode -> SignInProgress.REFUSED
                SetUpResult.Unreachable -> SignInProgress.UNREACHABLE
                SetUpResult.Failed -> SignInProgress.FAILED
            }
        )
    }

    fun acceptAiNotice() {
        // Not wrapped in work, so it still runs while another work block is busy.
        viewModelScope.launch {
            try {
                repository.acceptAiNotice()
                info = repository.info()
            } catch (failure: IOException) {
                // Ignored: the notice is simply offered again.
            }
        }
    }

    fun setVoiceLanguage(language: VoiceLanguage) = work {
        repository.setVoiceLanguage(language)
        info = repository.info()
    }

    fun setReadAloud(on: Boolean) = work {
        repository.setReadAloud(on)
        info = repository.info()
    }

    /** Turns cloud answers on or off, then checks the server again. */
    fun setAi(on: Boolean) = work {
        // Cancels the running probe so its result cannot overwrite health after the switch flips;
        // checkAgain then probes again, or stops at NOT_CHECKED if the switch is now off.
        checkJob?.cancel()
        health = HealthState.NOT_CHECKED
        repository.setAi(on)
        info = repository.info()
        checkAgain()
    }

    /**
     * Deletes every local store and the stored connection, signs out, and
     * calls [onComplete] only when everything was deleted.
     *
     * Same [work] wrapper as everything else here: two taps cannot wipe
     * twice, or cancel one another half-way.
     */
    fun deleteEverything(
        deleteChats: suspend () -> Boolean,
        deleteNotes: suspend () -> Boolean,
        deleteReminders: suspend () -> Boolean,
        deleteMemories: suspend () -> Boolean,
        onComplete: () -> Unit,
    ) = work {
        checkJob?.cancel()
        health = HealthState.NOT_CHECKED
        // The stored connection is deleted as one more step of deleteAllData, through
        // repository::forgetEverything.
        val result = deleteAllData(
            deleteChats = deleteChats,
            deleteNotes = deleteNotes,
            deleteReminders = deleteReminders,
            deleteMemories = deleteMemories,
            forgetConnection = repository::forgetEverything,
        )
        // Sign-out and every state reset below run whatever deleteAllData reports, so the screen
        // never keeps a half-cleared session.
        FirebaseSignIn.signOut(app)
        signIn = SignInState()
        notice = null
        addressRejected = false
        setupProgress = SetupProgress.WAITING
        info = repository.info()
        deleted = result
        // onComplete fires only on a full delete, but checkAgain runs either way so health matches
        // what is left.
        if (result.complete) onComplete()
        checkAgain()
    }

    /** What the last disconnect or address change reported. */
    var notice by mutableStateOf<DisconnectResult?>(null)
        private set

    /** True only after someone tried to change the address and it was invalid. */
    var addressRejected by mutableStateOf(false)
        private set

    /** What the last delete-everything tap managed — what actually happened, not what was asked for. */
    var deleted by mutableStateOf<DeletedAll?>(null)
        private set

    /** True while a [work] block runs. */
    var working by mutableStateOf(false)
        private set

    var setupWanted by mutableStateOf(false)
        private set

    /** Points the app at a different server; an invalid address changes nothing. */
    fun changeAddress(input: String) = work {
        val change = repository.changeAddress(input)
        // Set on every call, so a valid attempt also clears an earlier rejection.
        addressRejected = change == AddressChange.Invalid

        if (change is AddressChange.Changed) {
            notice = change.disconnected
            info = repository.info()
            health = HealthState.NOT_CHECKED
            deleted = null
            // Asks for the setup screen again only when cloud answers are on for the new address.
            setupWanted = info?.aiOn == true
            checkAgain()
        }
    }

    /** Clears the rejection while the address is being retyped. */
    fun addressEdited() { addressRejected = false }

    /** Dismisses the notice, the delete summary and the address rejection. */
    fun clearNotice() {
        deleted = null
        notice = null
        addressRejected = false
    }

    /**
     * Runs one block at a time; a second call while working is ignored. Only IOException is
     * caught, and finally resets working even when another exception escapes.
     */
    private fun work(block: suspend () -> Unit) {
        if (working) return
        working = true
        viewModelScope.launch {
            try {
                block()
            } catch (failure: IOException) {
                // Re-read what was actually stored.
                info = repository.info()
            } finally {
                working = false
            }
        }
    }
}
