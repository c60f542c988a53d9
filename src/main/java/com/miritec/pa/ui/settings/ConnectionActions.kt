package com.miritec.pa.ui.settings

/**
 * What the connection settings can be asked to do, bundled into one class.
 */
class ConnectionActions(
    val check: () -> Unit,
    val setUp: () -> Unit,
    val disconnect: () -> Unit,
    val saveAddress: (String) -> Unit,
    val addressEdited: () -> Unit,
)
