/*
 * Adapts a Play Services Task to a suspending call that resumes with its result or its error.
 */
@file:JvmName("FirebaseSignInKt")

package com.miritec.pa.auth

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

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
