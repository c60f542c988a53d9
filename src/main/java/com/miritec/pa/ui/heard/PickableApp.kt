package com.miritec.pa.ui.heard

/** Label and package name of an app that can be picked. */
data class PickableApp(val label: String, val pkg: String)
