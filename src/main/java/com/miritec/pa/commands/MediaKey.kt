package com.miritec.pa.commands

/** A media control key. */
enum class MediaKey { PLAY, PAUSE, NEXT, PREVIOUS }
