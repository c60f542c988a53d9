/*
 * Holds two shared composable lambdas: an empty column-scoped content block, and one whose only
 * content is BottomBarSpace.
 */
package com.miritec.pa.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.miritec.pa.ui.common.BottomBarSpace

internal object PaAppSlots {
    internal val emptyColumnContent: @Composable ColumnScope.() -> Unit = { }
    internal val bottomBarSpaceContent: @Composable () -> Unit = { BottomBarSpace() }
}
