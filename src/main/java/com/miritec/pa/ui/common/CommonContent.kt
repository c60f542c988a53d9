package com.miritec.pa.ui.common

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.miritec.pa.R

/**
 * Empty composable content.
 */
val noContent: @Composable () -> Unit = {}

/**
 * A simple back navigation icon.
 */
val backIconContent: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_back),
        contentDescription = stringResource(R.string.back)
    )
}
