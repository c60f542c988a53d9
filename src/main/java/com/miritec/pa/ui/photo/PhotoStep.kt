/*
 * States the photo dialog moves through; only Ready carries the photo's JPEG bytes.
 */
package com.miritec.pa.ui.photo

/** Steps of the photo dialog: choose a photo, read it, then ask a question about it. */
sealed interface PhotoStep {
    data object Choose : PhotoStep
    data object Reading : PhotoStep
    class Ready(val jpeg: ByteArray) : PhotoStep
    data object Unreadable : PhotoStep
}
