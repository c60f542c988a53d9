package com.miritec.pa.connection

/** The states the setup screen can show. */
enum class SetupProgress { WAITING, CONNECTING, BAD_CODE, UNREACHABLE, FAILED, CONNECTED_FIRST, CONNECTED }
