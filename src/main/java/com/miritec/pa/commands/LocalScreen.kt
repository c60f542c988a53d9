package com.miritec.pa.commands

/** A screen a reply can open on the phone. */
enum class LocalScreen { NOTES, REMINDERS, MEMORY, SETTINGS, LISTS, PHOTO, MESSAGES }
