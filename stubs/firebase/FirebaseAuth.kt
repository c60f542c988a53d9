/*
 * Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which is not
 * served here: only the members auth/FirebaseSignIn.kt calls. Email/password accounts are kept in
 * memory for the life of the process. The mails it would send (address verification, password
 * reset) land in StandInMail.sent; applyActionCode with a verification mail's code verifies the
 * address, as opening the mail's link does. ID tokens are signed by StandInIdToken, which the
 * stand-in server's /v1/auth/firebase checks. Every call answers with a completed Play Services Task.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import stubs.firebase.StandInIdToken
import stubs.firebase.StandInMail

class FirebaseAuth private constructor() {

    internal class Account(val uid: String, val email: String, val password: String) {
        @Volatile var verified = false
    }

    /** By lower-cased email address. */
    private val accounts = ConcurrentHashMap<String, Account>()

    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = done {
        if ('@' !in email) throw FirebaseAuthInvalidCredentialsException("The email address is badly formatted.")
        if (password.length < 6) throw FirebaseAuthWeakPasswordException("The password must be at least 6 characters.")
        val account = Account(UUID.randomUUID().toString(), email, password)
        if (accounts.putIfAbsent(email.lowercase(), account) != null) {
            throw FirebaseAuthUserCollisionException("The email address is already in use by another account.")
        }
        signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = done {
        val account = accounts[email.lowercase()] ?: throw FirebaseAuthInvalidUserException("There is no account for this email.")
        if (account.password != password) throw FirebaseAuthInvalidCredentialsException("The password is wrong.")
        signIn(account)
    }

    fun sendPasswordResetEmail(email: String): Task<Void?> = done {
        val account = accounts[email.lowercase()] ?: throw FirebaseAuthInvalidUserException("There is no account for this email.")
        StandInMail.send(account.email, StandInMail.RESET_PASSWORD)
        null
    }

    /** Applies the code of a verification mail, as opening its link does. */
    fun applyActionCode(code: String): Task<Void?> = done {
        val mail = StandInMail.sent.firstOrNull { it.code == code && it.kind == StandInMail.VERIFY_EMAIL }
            ?: throw FirebaseAuthException("The action code is invalid.")
        accounts[mail.to.lowercase()]?.verified = true
        null
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(account: Account) = AuthResult(FirebaseUser(account)).also { currentUser = it.user }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(private val account: FirebaseAuth.Account) {
    val email: String? get() = account.email

    /** As the account was at sign-in or at the last [reload]. */
    var isEmailVerified: Boolean = account.verified
        private set

    fun reload(): Task<Void?> = done {
        isEmailVerified = account.verified
        null
    }

    fun sendEmailVerification(): Task<Void?> = done {
        StandInMail.send(account.email, StandInMail.VERIFY_EMAIL)
        null
    }

    /** A token always carries the account as it is now. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = done {
        GetTokenResult(StandInIdToken.mint(account.uid, account.email, account.verified))
    }
}

open class FirebaseAuthException(message: String) : FirebaseException(message)

open class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)

class FirebaseAuthWeakPasswordException(message: String) : FirebaseAuthInvalidCredentialsException(message)

class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)

class FirebaseAuthUserCollisionException(message: String) : FirebaseAuthException(message)

/** A task already finished with what [work] gave or threw. */
private fun <T> done(work: () -> T): Task<T> =
    try { Tasks.forResult(work()) } catch (e: Exception) { Tasks.forException(e) }
