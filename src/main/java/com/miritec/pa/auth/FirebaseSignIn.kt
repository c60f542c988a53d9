/*
 * Signs in with Firebase Authentication, one step per call, and turns what each step gives or
 * throws into an AuthOutcome, so a caller never sees a Firebase error.
 * Adapts a Play Services Task to a suspending call that resumes with its result or its error.
 */
package com.miritec.pa.auth

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseUser
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The steps of signing in. An account proves itself with a fresh ID token only once its email is
 * verified; before that every step that gets that far answers [AuthOutcome.VerifyEmail].
 */
object FirebaseSignIn {

    /** Google sign-in needs Credential Manager and a Google client id, which this build does not have. */
    fun withGoogle(activity: Activity): AuthOutcome = AuthOutcome.NotSetUp

    suspend fun withEmail(context: Context, email: String, password: String): AuthOutcome = outcome {
        proofFor(auth().signInWithEmailAndPassword(email.trim(), password).await().user)
    }

    /** Creates the account and sends the mail that verifies its address. */
    suspend fun createAccount(context: Context, email: String, password: String): AuthOutcome = outcome {
        val user = auth().createUserWithEmailAndPassword(email.trim(), password).await().user
            ?: return@outcome AuthOutcome.Failed
        user.sendEmailVerification().await()
        AuthOutcome.VerifyEmail(user.email ?: email.trim())
    }

    /** Reloads the signed-in account, so a link opened in the mail since counts. */
    suspend fun checkVerified(context: Context): AuthOutcome = outcome {
        val user = auth().currentUser ?: return@outcome AuthOutcome.NoAccount
        user.reload().await()
        proofFor(user)
    }

    suspend fun sendVerificationAgain(context: Context): AuthOutcome = outcome {
        val user = auth().currentUser ?: return@outcome AuthOutcome.NoAccount
        user.sendEmailVerification().await()
        AuthOutcome.VerifyEmail(user.email.orEmpty())
    }

    suspend fun resetPassword(context: Context, email: String): AuthOutcome = outcome {
        auth().sendPasswordResetEmail(email.trim()).await()
        AuthOutcome.ResetSent
    }

    fun signOut(context: Context) = auth().signOut()

    private fun auth() = FirebaseAuth.getInstance()

    /** A verified account's ID token, fetched fresh so its claims are current. */
    private suspend fun proofFor(user: FirebaseUser?): AuthOutcome = when {
        user == null -> AuthOutcome.Failed
        !user.isEmailVerified -> AuthOutcome.VerifyEmail(user.email.orEmpty())
        else -> user.getIdToken(true).await().token?.let { AuthOutcome.Proof(it) } ?: AuthOutcome.Failed
    }

    /** Runs one step; every error but cancellation becomes an outcome. The weak-password error is a
     *  kind of invalid-credentials error, so it is caught first. */
    private suspend fun outcome(step: suspend () -> AuthOutcome): AuthOutcome = try {
        step()
    } catch (e: CancellationException) {
        throw e
    } catch (e: FirebaseAuthWeakPasswordException) {
        AuthOutcome.WeakPassword
    } catch (e: FirebaseAuthInvalidCredentialsException) {
        AuthOutcome.WrongDetails
    } catch (e: FirebaseAuthInvalidUserException) {
        AuthOutcome.NoAccount
    } catch (e: FirebaseAuthUserCollisionException) {
        AuthOutcome.EmailTaken
    } catch (e: FirebaseTooManyRequestsException) {
        AuthOutcome.TooManyTries
    } catch (e: FirebaseNetworkException) {
        AuthOutcome.Offline
    } catch (e: Exception) {
        AuthOutcome.Failed
    }
}

/** Suspends until the task completes; fails with the task's own error, if it has one. */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnCompleteListener { task ->
        val error = task.exception
        if (task.isSuccessful) {
            cont.resume(task.result)
        } else {
            // A cancelled Task is unsuccessful yet has no exception, so it surfaces here as an
            // IllegalStateException.
            cont.resumeWithException(error ?: IllegalStateException("task failed"))
        }
    }
}
