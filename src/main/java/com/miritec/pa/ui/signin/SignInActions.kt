package com.miritec.pa.ui.signin

/** Everything the sign-in screen can be asked to do, bundled into one class. */
class SignInActions(
    val google: () -> Unit,
    val email: (String, String) -> Unit,
    val create: (String, String) -> Unit,
    val reset: (String) -> Unit,
    val checkVerified: () -> Unit,
    val sendAgain: () -> Unit,
    val usePairingCode: () -> Unit,
)
