/*
 * Defines the public "Photo:" prefix constant that chat code shares.
 */
package com.miritec.pa.chat

const val PHOTO_PREFIX = "Photo:"
