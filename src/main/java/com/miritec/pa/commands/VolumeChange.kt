/*
 * Lists the kinds of volume change a command can ask for.
 */
package com.miritec.pa.commands

enum class VolumeChange { UP, DOWN, MAX, MUTE, UNMUTE, SET }
