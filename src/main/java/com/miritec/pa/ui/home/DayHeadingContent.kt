/*
 * Holds one composable lambda that places a day heading as the only child of a top-aligned,
 * start-aligned column, so it can be passed wherever composable content is expected.
 */
package com.miritec.pa.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.miritec.pa.R

/**
 * Day heading in the labelLarge style, padded 16 dp horizontally and 10 dp vertically.
 */
val dayHeadingContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The heading is read from string resources while composing, so it follows the current
        // locale.
        Text(
            text = stringResource(R.string.day_title),
            style = MaterialTheme.typography.labelLarge
        )
    }
}
