package com.miritec.pa.ui.navigation

// The screens the app can show.
enum class Screen { HOME, CHAT, HISTORY, NOTES, TOOLS, SETTINGS, SETUP, SIGN_IN, REMINDERS, MEMORY, LISTS, MESSAGES }
