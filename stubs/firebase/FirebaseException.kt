/*
 * Stand-in for the Firebase SDK's common errors (com.google.firebase:firebase-common), which is not
 * served here: only the classes auth/FirebaseSignIn.kt catches.
 */
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)

class FirebaseNetworkException(message: String) : FirebaseException(message)

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
