package com.miritec.pa.brief

/** A saved weather place: its display label and coordinates. */
data class Place(val label: String, val latitude: Double, val longitude: Double)
